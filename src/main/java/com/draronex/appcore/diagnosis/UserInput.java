package com.draronex.appcore.diagnosis;

/**
 * An answer from the page to the current processor: the key and its parameters.
 */
public class UserInput {
    private final int key;
    private final String[] parameters;

    public UserInput(int key, String[] parameters) {
        this.key = key;
        this.parameters = parameters;
    }

    public int getKey() {
        return key;
    }

    public String[] getParameters() {
        return parameters;
    }
}
