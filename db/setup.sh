#!/usr/bin/env bash
# 数据库准备：需要时安装 mariadb-server，不经 systemd 启动，建库建用户，载入项目的全部 schema 文件。
# 设置（环境变量，测试与 web 应用读同样的值，见 README）：
#   CMS_DB_URL(jdbc:mariadb://127.0.0.1:3306/javacms) CMS_DB_USER(javacms) CMS_DB_PASSWORD(javacms)
#   CMS_TEST_DB_URL(jdbc:mariadb://127.0.0.1:3306/javacms_test)：测试自己的库，同一服务器、用户和口令
# 参数 --fresh-test：先删掉测试库，重新建库载入 schema（.ci/run 用它）
set -euo pipefail
URL=${CMS_DB_URL:-jdbc:mariadb://127.0.0.1:3306/javacms}
TEST_URL=${CMS_TEST_DB_URL:-jdbc:mariadb://127.0.0.1:3306/javacms_test}
dbname() { local n=${1#jdbc:*://}; n=${n#*/}; echo "${n%%\?*}"; }
NAME=$(dbname "$URL"); TEST_NAME=$(dbname "$TEST_URL")
HP=${URL#jdbc:*://}; HP=${HP%%/*}
PORT=3306; [[ $HP == *:* ]] && PORT=${HP##*:}
USER_=${CMS_DB_USER:-javacms}; PASS=${CMS_DB_PASSWORD:-javacms}
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
  (mariadbd-safe --user=mysql --port="$PORT" >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
[ "${1:-}" = --fresh-test ] && mariadb -e "DROP DATABASE IF EXISTS \`$TEST_NAME\`"
for DB in "$NAME" "$TEST_NAME"; do
  mariadb -e "CREATE DATABASE IF NOT EXISTS \`$DB\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$USER_'@'localhost' IDENTIFIED BY '$PASS';
CREATE USER IF NOT EXISTS '$USER_'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL ON \`$DB\`.* TO '$USER_'@'localhost';
GRANT ALL ON \`$DB\`.* TO '$USER_'@'127.0.0.1';"
  for f in */src/main/resources/sql/*.sql; do
    [ -e "$f" ] || continue
    echo "schema: $f -> $DB"
    mariadb "$DB" < "$f"
  done
done
