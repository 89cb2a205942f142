# start.sh <sandbox> <payload>: launches the app in the background and keeps its pid
sh "$1/app.sh" </dev/null >/dev/null 2>&1 &
echo $! > "$1/app.pid"
