/*
 * Records in NativeSide each click that NotificationManagerItem reports, with the item's reference
 * and the notification id, instead of passing it to native code.
 */
package net.brineza.example;

import net.brineza.plugins.notification.NotificationManagerItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NotificationManagerItem.class)
public class ShadowNotificationManagerItem
{
    @Implementation
    public static void onNotificationClicked(long pluginRef, String id) { NativeSide.record("onNotificationClicked", pluginRef, id); }
}
