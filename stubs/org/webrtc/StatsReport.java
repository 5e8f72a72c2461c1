package org.webrtc;

/** Stand-in for WebRTC's legacy StatsReport (native library, cannot load on a JVM). */
public class StatsReport {
    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[id: " + id + ", type: " + type + ", timestamp: " + timestamp + ", values: ");
        for (Value value : values) text.append(value.name).append(": ").append(value.value).append(", ");
        return text.append("]").toString();
    }
}
