#!/usr/bin/env bash
# Stops the local Kafka broker that start.sh started, by its recorded pid, and waits until it has exited.
cd "$(dirname "$0")"
[ -f data/kafka.pid ] || exit 0
PID=$(cat data/kafka.pid)
kill "$PID" 2>/dev/null
while kill -0 "$PID" 2>/dev/null; do sleep 1; done
rm -f data/kafka.pid
