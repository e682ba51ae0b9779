/*
 * Declares a one-method callback taking a Context and two strings.
 */
package co.obrenex.edata.entities.rest.interactor.chatmessage;

import android.content.Context;

public interface OnMessageSentToObrenexServer {
    public void updateCache(Context context, String from, String s);
}
