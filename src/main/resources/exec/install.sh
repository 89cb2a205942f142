# install.sh <sandbox> <payload>: copies the payload into the sandbox
cp -R "$2"/. "$1"
