/*
 * Callback for orientation messages; ChatController calls it only for angles that are multiples of
 * 90.
 */
package app.chat.net;

import chat.message.OrientationMessage;

public interface OrientationListener
{
    void onOrientationChanged(OrientationMessage msg);
}
