/*
 * Wraps LocalBroadcastManager to send in-app favorite and login broadcasts and to route received
 * ones to handlers keyed by action. Handlers must be added before registerReceivers is called,
 * because it builds its filter from their actions. unregisterReceivers removes every receiver that
 * registerReceivers has registered.
 */
package com.zennotia.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMessageHub {

    public final Logger logger = LoggerFactory.getLogger(LocalMessageHub.class);
    /**
     * Every receiver made by registerReceivers is kept here so unregisterReceivers can remove it.
     */
    public final List<BroadcastReceiver> receiverList = new ArrayList<>();
    public LocalBroadcastManager localBroadcast;
    public final Map<String, MessageHandler> handlers = new HashMap<>();

    public LocalMessageHub(Context context) {
        localBroadcast = LocalBroadcastManager.getInstance(context);
    }

    public LocalMessageHub addHandler(MessageHandler handler) {
        // Keyed by action, so a second handler for the same action replaces the first.
        handlers.put(handler.getAction(), handler);
        return this;
    }

    /**
     * FavHandler reads these extras back under the same keys: hid, fav and objind.
     */
    public void sendFavMessage(long hid, boolean isFav, String objind) {
        Intent intent = new Intent("com.zennotia.mobile.localmessage.intent_act_fav");
        intent.putExtra("hid", hid);
        intent.putExtra("fav", isFav);
        intent.putExtra("objind", objind);
        localBroadcast.sendBroadcast(intent);
    }

    public void sendLoginedMessage(){
        Intent intent = new Intent("com.zennotia.mobile.localmessage.intent_act_logined");
        localBroadcast.sendBroadcast(intent);
    }

    public LocalMessageHub registerReceivers() {
        // Throws when no handler has been added, because the filter would then have no actions.
        if (handlers.isEmpty())
            throw new RuntimeException("請先呼叫#addRecieverHandle");
        IntentFilter intentFilter = new IntentFilter();
        // The filter holds only the actions present now, so this receiver never gets broadcasts
        // for an action whose handler is added later.
        for (String intentAction : handlers.keySet())
            intentFilter.addAction(intentAction);

        // Each call registers one more receiver, so calling twice makes every matching broadcast
        // reach its handler twice.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                // Looks up the live map, so a handler that replaced another for the same action
                // after registration gets the broadcast.
                MessageHandler handler = handlers.containsKey(intentAction) ? handlers.get(intentAction) : null;
                if (handler != null) handler.handleIntent(intent);
            }
        };

        receiverList.add(receiver);
        localBroadcast.registerReceiver(receiver, intentFilter);
        return this;
    }

    public void unregisterReceivers() {
        if (localBroadcast != null && !receiverList.isEmpty())
            for (BroadcastReceiver receiver : receiverList)
                localBroadcast.unregisterReceiver(receiver);
    }

    public interface MessageHandler {

        String getAction();

        void handleIntent(Intent data);
    }

    /**
     * Supplies only the action string; handleIntent is left for subclasses to implement.
     */
    abstract public static class LoginedHandler implements MessageHandler {

        public interface LoginCallback {
            void onLogined();
        }

        @Override
        public String getAction() {
            return "com.zennotia.mobile.localmessage.intent_act_logined";
        }


    }
    abstract public static class FavHandler implements MessageHandler {

        @Override
        public String getAction() {
            return "com.zennotia.mobile.localmessage.intent_act_fav";
        }

        @Override
        public void handleIntent(Intent data) {
            // Missing extras fall back to hid 0 and fav false, and objind may be null.
            onFavChanged(data.getLongExtra("hid", 0L), data.getBooleanExtra("fav", false), data.getStringExtra("objind"));
        }

        public abstract void onFavChanged(long hid, boolean isFav, String objind);
    }
}
