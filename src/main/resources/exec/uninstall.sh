# uninstall.sh <sandbox> <payload>: removes what install put there
for file in "$2"/*; do rm -rf "$1/${file##*/}"; done
