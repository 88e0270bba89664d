#!/usr/bin/env bash
# Starts the bookshelf stand-in: nginx with WebDAV and a basic-auth login on 127.0.0.1:PORT, the
# books under FOLDER/shelf. Usage: bash stubs/bookshelf/start.sh PORT USER PASSWORD [FOLDER]
# It also writes FOLDER/login.txt, a login file for the app's "Import bookshelf credentials".
set -euo pipefail
PORT=${1:?usage: start.sh PORT USER PASSWORD [FOLDER]}
NAME=${2:?usage: start.sh PORT USER PASSWORD [FOLDER]}
PASSWORD=${3:?usage: start.sh PORT USER PASSWORD [FOLDER]}
DIR=$(realpath -m "${4:-/tmp/bookshelf}")
mkdir -p "$DIR/shelf" "$DIR/tmp"
printf '%s:%s\n' "$NAME" "$(openssl passwd -apr1 "$PASSWORD")" > "$DIR/htpasswd"
printf 'url=http://127.0.0.1:%s/\nusername=%s\npassword=%s\n' "$PORT" "$NAME" "$PASSWORD" > "$DIR/login.txt"
sed -e "s|@DIR@|$DIR|g" -e "s|@PORT@|$PORT|g" "$(dirname "$0")/nginx.conf" > "$DIR/nginx.conf"
# The workers run as www-data when nginx starts as root.
if [ "$(id -u)" = 0 ]; then chown -R www-data: "$DIR/shelf" "$DIR/tmp" "$DIR/htpasswd"; fi
echo "listening on http://127.0.0.1:$PORT/ (login file: $DIR/login.txt)"
exec nginx -e "$DIR/error.log" -c "$DIR/nginx.conf" -g 'daemon off;'
