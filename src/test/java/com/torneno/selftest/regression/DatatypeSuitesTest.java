/*
 * Runs the datatype regression suites against the shared host: an XSD reimport, and an export,
 * deactivation and import cycle. A direct run with a query that throws shows the cycle erring
 * before any export. The counts of 104 come from the host data that the test client builds.
 */
package com.torneno.selftest.regression;

import static com.torneno.selftest.SelfTestHostClient.dataPoint;
import static com.torneno.selftest.SelfTestHostClient.lastRunRows;
import static com.torneno.selftest.SelfTestHostClient.run;
import static com.torneno.selftest.SelfTestHostClient.runDirectly;
import static com.torneno.selftest.SelfTestHostClient.statuses;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.object.AppianObjectSelection;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.selftest.SelfTestHostClient;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.ExtendedTypeService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Host data holds 112 datatypes: 104 that the query keeps (3 and the 101 that the test client
 * adds), one attribute-only, one plug-in defined, a record type's, a union and a system type.
 */
class DatatypeSuitesTest {

  @BeforeAll
  static void startProgram() throws Exception {
    SelfTestHostClient.start();
  }

  @Test
  void xsdReimportOfEveryValidDatatypeIsRefusedAsDuplicate() throws Exception {
    // Reimporting all 104 kept datatypes is refused as duplicates, and that outcome counts as a
    // pass.
    assertEquals(Arrays.asList("PASS"), statuses(run("xsdImport", 60)));
    assertEquals("104", dataPoint("xsdImport", "NUM_DATATYPES"));
  }

  @Test
  void datatypesAreExportedDeactivatedAndImportedBack() throws Exception {
    String suite = "dataTypeExportDeleteThenImport";
    assertEquals(Arrays.asList("PASS"), statuses(run(suite, 60)));
    assertEquals("104", dataPoint(suite, "SCALAR_AND_LIST_TYPES_DEACTIVATED"));
    assertEquals("0", dataPoint(suite, "FAILED_DEACTIVATIONS"));
    // The 104 datatypes are imported in two batches, 100 and then 4. The extra 101 generated
    // datatypes exist to force this second zip.
    assertEquals(Arrays.asList("100", "4"), lastRunRows(suite).stream()
        .filter(row -> row.get(5).equals("NUM_IMPORT_SUCCESS_BATCH")).map(row -> row.get(6)).collect(Collectors.toList()));
    assertEquals("104", dataPoint(suite, "NUM_IMPORT_SUCCESS"));
    // No zip named after the test class may be left in /tmp after the run.
    String[] zips = new File("/tmp").list((folder, name) -> name.startsWith(DataTypeExportDeleteThenImportSelfTest.class.getName()));
    assertEquals(0, zips.length, Arrays.toString(zips));
    // A second XSD reimport again finds all 104 datatypes, showing that the import brought every
    // one back.
    assertEquals(Arrays.asList("PASS"), statuses(run("xsdImport", 60)));
    assertEquals("104", dataPoint("xsdImport", "NUM_DATATYPES"));
  }

  @Test
  void failedDatatypeQueryErrsBeforeAnyExport() {
    // The subclass overrides only the query, making it throw, so the other helpers are never
    // reached and are passed as null.
    DatatypeSelfTestHelper failingQuery = new DatatypeSelfTestHelper(null, null, null) {
      @Override
      protected List<Datatype> queryForValidDatatypes(AppianObjectSelection selection) {
        throw new IllegalStateException("query failed");
      }
    };
    // The direct run logs the query-failure data point and then ERROR, with no export data points.
    assertEquals(Arrays.asList("EXCEPTION_QUERYING_FOR_DATATYPES", "ERROR"), runDirectly(new DataTypeExportDeleteThenImportSelfTest(
        new ExtendedTypeService(), null, null, SpringSecurityContextHelper::runAsAdminWithException, failingQuery, null)));
  }
}
