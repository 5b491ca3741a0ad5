#!/usr/bin/env bash
# Stops the local Kafka broker that start.sh started, by its recorded pid.
cd "$(dirname "$0")"
[ -f data/kafka.pid ] && kill "$(cat data/kafka.pid)" && rm data/kafka.pid
exit 0
