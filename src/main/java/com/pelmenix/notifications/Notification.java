/*
 * Holds one server notification as Gson maps it: an event string, a data string that carries more
 * JSON, and an id. getEventType sorts the event by its prefix, and getDataByClass parses the data
 * into a class the caller chooses, using the shared Gson instance.
 */
package com.pelmenix.notifications;

import com.pelmenix.Services.Services;
import com.google.gson.annotations.SerializedName;

public class Notification {
    @SerializedName("event")
    private String event;
    @SerializedName("data")
    private String data;
    @SerializedName("id")
    private long id;

    public Notification.Type getEventType() {
        return Notification.Type.getTypeForEvent(event);
    }

    public String getData() {
        return data;
    }

    public long getId() {
        return id;
    }

    public <T> T getDataByClass(Class<T> notificationClass) {
        return Services.getGson().fromJson(getData(), notificationClass);
    }

    enum Type {
        DEVBOX("Box:"),
        OTHER("Other:");

        private final String eventName;

        Type(String name) {
            eventName = name;
        }

        /**
         * Prefixes are checked in declaration order, so "Box:update" gives DEVBOX; an event that
         * matches no prefix also falls back to OTHER.
         */
        public static Type getTypeForEvent(String event) {
            for (Type type : values()) {
                if (event.startsWith(type.getEventName())) {
                    return type;
                }
            }
            return OTHER;
        }

        public String getEventName() {
            return eventName;
        }
    }
}
