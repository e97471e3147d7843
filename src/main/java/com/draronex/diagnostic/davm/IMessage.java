package com.draronex.diagnostic.davm;

/**
 * A message passed between the diagnostic VM and its host; pooled, so it is recycled after use.
 */
public interface IMessage {
    void recycle();
}
