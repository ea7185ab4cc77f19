package com.bratelio.sticker.http;

import java.util.HashMap;
import java.util.Map;

/** The executors of ExecutorPool by key; callers synchronize on it. */
public class ExecutorCache {

    private final Map<String, Object> executors = new HashMap<>();

    Object get(String key) {
        return executors.get(key);
    }

    public void put(String key, Object executor) {
        executors.put(key, executor);
    }
}
