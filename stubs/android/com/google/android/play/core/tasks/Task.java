// Stand-in for Play Core (com.google.android.play.core.tasks), which no registry serves here.
package com.google.android.play.core.tasks;

/** The result of an asynchronous Play Core call; listeners run on the main thread once it is done. */
public abstract class Task<ResultT> {
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}
