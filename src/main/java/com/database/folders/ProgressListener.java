/*
 * Callback interface that receives an integer progress value each time it changes.
 */
package com.database.folders;

public interface ProgressListener {
  void onChanged(int progress);
}
