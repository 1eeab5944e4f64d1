/*
 * Lets the notification pane pass a tapped notification, or a cancel tap, to its hosting activity.
 */
package com.zalrerex.citycop.home.notifications;

public interface IShowNotification {
    void showNotification(Notification notification);

    void panelNotificaciones();
}
