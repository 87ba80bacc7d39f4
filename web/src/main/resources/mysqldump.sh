#!/bin/sh
# DataExportForMysql: exports table $2 of database $1 into $3/$2.sql, the rows that the where clause
# (the remaining arguments, joined by spaces) selects. The user is LAMBO_DB_USER (default lambo).
db=$1
table=$2
path=$3
shift 3
exec mysqldump --user="${LAMBO_DB_USER:-lambo}" --password="${LAMBO_DB_PASSWORD:-lambo}" --where="$*" "$db" "$table" > "$path/$table.sql"
