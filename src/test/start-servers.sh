#!/usr/bin/env bash
# Starts the servers that JGet is tried and tested against (run as root):
# nginx on 127.0.0.1:8080 and vsftpd on 127.0.0.1:21, both serving /home/jget,
# the home of the FTP user jget (password jget). Config files go under target/.
set -euo pipefail
cd "$(dirname "$0")/../.."
conf_dir="$PWD/target/servers"
mkdir -p "$conf_dir"

if ! command -v nginx >/dev/null || ! command -v vsftpd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y nginx-light vsftpd
fi

if ! id jget >/dev/null 2>&1; then
	useradd -m -d /home/jget -s /bin/bash jget
fi
echo jget:jget | chpasswd
chmod 755 /home/jget

cat > "$conf_dir/nginx.conf" <<CONF
worker_processes 1;
pid $conf_dir/nginx.pid;
error_log $conf_dir/nginx-error.log;
events { worker_connections 64; }
http {
	access_log off;
	server {
		listen 127.0.0.1:8080;
		root /home/jget;
		location /auth/ {
			auth_basic "jget";
			auth_basic_user_file $conf_dir/htpasswd;
		}
		location /norange/ {
			max_ranges 0;
		}
		location /agent/ {
			if (\$http_user_agent != "JGetTest") { return 403; }
		}
	}
}
CONF
echo 'jget:{PLAIN}jget' > "$conf_dir/htpasswd"

cat > "$conf_dir/vsftpd.conf" <<CONF
listen=YES
listen_address=127.0.0.1
listen_port=21
background=YES
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
seccomp_sandbox=NO
isolate=NO
isolate_network=NO
pam_service_name=vsftpd
secure_chroot_dir=/var/run/vsftpd/empty
CONF
mkdir -p /var/run/vsftpd/empty

# One of each: whatever ran before is stopped first.
for name in nginx vsftpd; do
	pkill -x "$name" || true
	for i in $(seq 50); do pgrep -x "$name" >/dev/null || break; sleep 0.2; done
done
nginx -c "$conf_dir/nginx.conf" -e "$conf_dir/nginx-error.log"
vsftpd "$conf_dir/vsftpd.conf"

for port in 8080 21; do
	for i in $(seq 50); do
		(exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && continue 2
		sleep 0.2
	done
	echo "nothing listens on 127.0.0.1:$port" >&2
	exit 1
done
echo "nginx on 127.0.0.1:8080 and vsftpd on 127.0.0.1:21 serve /home/jget"
