#!/usr/bin/env bash
# Makes sure MariaDB runs here with the database scm, the user scm (password scm) and the schema.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb -e 'select 1' >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    for _ in $(seq 60); do mariadb -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<'SQL'
create database if not exists scm;
create user if not exists 'scm'@'localhost' identified by 'scm';
create user if not exists 'scm'@'127.0.0.1' identified by 'scm';
grant all on scm.* to 'scm'@'localhost', 'scm'@'127.0.0.1';
SQL
mariadb scm < src/main/resources/scm.sql
