/* Stand-in for Play services' OnFailureListener, which no registry here serves. */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception exception);
}
