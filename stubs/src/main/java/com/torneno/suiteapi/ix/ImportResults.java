// Stand-in for the host platform: the qualified names of the objects of an import, by outcome.
package com.torneno.suiteapi.ix;

import java.util.ArrayList;
import java.util.List;

public class ImportResults {
  final List<String> failedObjects = new ArrayList<>();
  final List<String> createdObjects = new ArrayList<>();
  final List<String> updatedObjects = new ArrayList<>();
  final List<String> notChangedObjects = new ArrayList<>();

  public List<String> getFailedObjects() {
    return failedObjects;
  }

  /** The stand-in import never meets a conflict. */
  public List<String> getConflictedObjects() {
    return new ArrayList<>();
  }

  public List<String> getCreatedObjects() {
    return createdObjects;
  }

  public List<String> getUpdatedObjects() {
    return updatedObjects;
  }

  public List<String> getNotChangedObjects() {
    return notChangedObjects;
  }
}
