/*
 * Limits how many requests run at once: submit adds to the pending list and starts the oldest
 * request on a new thread while fewer than five are running. finish, which each request calls at
 * the end of run, frees its slot and starts the next pending one.
 */
package com.lorneto.ksaendeals.network;

import java.util.ArrayList;

public class RequestQueue {

    private static RequestQueue instance;
    private ArrayList<Runnable> running = new ArrayList<>();
    private ArrayList<Runnable> pending = new ArrayList<>();

    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    private void startNext() {
        if (!pending.isEmpty()) {
            Runnable r = pending.get(0);
            pending.remove(0);
            running.add(r);
            new Thread(r).start();
        }
    }

    public void finish(Runnable r) {
        running.remove(r);
        startNext();
    }

    public void submit(Runnable r) {
        pending.add(r);
        if (running.size() < 5) { //trying run 5 request in parallel
            startNext();
        }
    }
}
