/**
 * Stand-in for the maker's notification library: a channel to register, by id and shown name.
 */
package com.notifications;

public class NotificationChannel {

    public String id;
    public String name;

    public NotificationChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
