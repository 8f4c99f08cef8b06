// Stand-in for the host platform: the types that an XSD import made, and its diagnostics.
package com.torneno.type.config.xsd;

import com.torneno.suiteapi.type.Datatype;

public class InternalImportResult {
  private final Datatype[] newDatatypes;
  private final Diagnostic[] diagnostics;

  InternalImportResult(Datatype[] newDatatypes, Diagnostic[] diagnostics) {
    this.newDatatypes = newDatatypes;
    this.diagnostics = diagnostics;
  }

  public Datatype[] getNewDatatypes() {
    return newDatatypes;
  }

  public Diagnostic[] getDiagnostics() {
    return diagnostics;
  }

  public static class Diagnostic {
    private final String errorCode;

    Diagnostic(String errorCode) {
      this.errorCode = errorCode;
    }

    public String getErrorCode() {
      return errorCode;
    }
  }
}
