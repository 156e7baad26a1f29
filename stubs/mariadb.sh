#!/usr/bin/env bash
# Sets up the database server that the project needs here: Debian's MariaDB, with the database and
# user that 001_calrario/src/main/resources/calrario.properties names, the LOG_HISTORY schema and
# the Oracle dictionary stand-in (stubs/oracle-standin.sql). It can run again harmlessly.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null || service mysql start >/dev/null
fi

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS calrario;
CREATE USER IF NOT EXISTS 'calrario'@'localhost' IDENTIFIED BY 'calrario';
GRANT ALL PRIVILEGES ON calrario.* TO 'calrario'@'localhost';
SQL
mariadb calrario < 001_calrario/src/main/resources/log_history.sql
mariadb calrario < stubs/oracle-standin.sql
