# isinstalled.sh <sandbox> <payload>: exit code 0 when installed
test -f "$1/app.sh"
