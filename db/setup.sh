#!/bin/sh
# Installs and starts MariaDB, loads the profiledata schema, lets root log in over TCP with the
# password that GraphData and GetGraphData hold, and creates the chart folders. Run as root.
set -e
cd "$(dirname "$0")"

if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld
    chown mysql:mysql /run/mysqld
    mariadbd-safe >/dev/null 2>&1 &
    for i in $(seq 1 30); do
        mariadb-admin ping >/dev/null 2>&1 && break
        sleep 1
    done
fi

mariadb < profiledata.sql
mariadb -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('<db-password>')"

mkdir -p /var/www/charts.example/public_html/chart/json/int /var/www/charts.example/public_html/chart/json/his
