/*
 * Callback that receives a chat message along with its destination and chat ID.
 */
package org.lorrelia.client.bot;

public interface MessageListener {
    void onMessage(String message, int dest, int chatID);
}
