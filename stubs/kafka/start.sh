#!/usr/bin/env bash
# Starts a local Apache Kafka broker (from Maven Central's jars) on 127.0.0.1:9092, standing in
# for the production cluster. Does nothing when a broker already answers there.
set -e
cd "$(dirname "$0")"
up() { (echo > /dev/tcp/127.0.0.1/9092) 2>/dev/null; }
if up; then exit 0; fi
mvn -q -f pom.xml dependency:build-classpath -Dmdep.outputFile=classpath.txt
CP=$(cat classpath.txt)
# A fresh data folder each start, formatted with a new cluster id.
rm -rf data
ID=$(java -cp "$CP" kafka.tools.StorageTool random-uuid 2>/dev/null)
java -cp "$CP" kafka.tools.StorageTool format -t "$ID" -c server.properties > broker.log 2>&1
nohup java -cp "$CP" kafka.Kafka server.properties >> broker.log 2>&1 &
echo $! > data/kafka.pid
for i in $(seq 1 60); do
    if up; then exit 0; fi
    sleep 1
done
echo "Kafka broker did not start; see stubs/kafka/broker.log" >&2
exit 1
