# isrunning.sh <sandbox> <payload>: exit code 0 when the app runs
test -f "$1/app.pid" && kill -0 "$(cat "$1/app.pid")" 2>/dev/null
