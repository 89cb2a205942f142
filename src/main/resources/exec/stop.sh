# stop.sh <sandbox> <payload>: ends the app
kill "$(cat "$1/app.pid")" && rm -f "$1/app.pid"
