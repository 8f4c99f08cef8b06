/*
 * Re-imports, with admin rights, the XSD schema of every valid datatype and checks that each
 * re-import creates no new datatype and reports the duplicate-datatype diagnostic. runSelfTest
 * wraps runTest so that any exception becomes ERROR. runTest logs the datatype count and hands the
 * list to testXSDImport, which returns an ImportResult holding the unexpected imports and the
 * exception count. Any import exception yields ERROR even when unexpected imports also exist.
 * Otherwise any unexpected import yields FAIL, and none yields PASS.
 */
package com.torneno.selftest.regression;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.object.AppianObjectSelection;
import com.torneno.selftest.AdminContextHelper;
import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.config.xsd.InternalImportResult;
import com.torneno.type.config.xsd.XmlDatatypeUpdateDriver;
import com.torneno.type.config.xsd.XsdImporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.xsd.XSDSchema;

/**
 * Re-imports the XSD of each valid datatype and checks that the import creates no new datatypes
 * and reports the duplicate datatype error.
 * */
public class XsdImportSelfTest extends SelfTest {

  /**
   * Compared with the string form of each diagnostic's error code. Its presence shows the importer
   * rejected the schema as a duplicate, which is the expected outcome here.
   */
  public static final String DUPLICATE_DATATYPE_ERROR_CODE = "APNX-2-4045-004";

  private static final String TEST_NAME = "XSD Import Test";
  private static final String JIRA_TEST_CASE = "AN-156790";

  private final ExtendedTypeService typeService;
  private final AppianScriptContext rootContext;
  private final ServiceContext serviceContext;
  private final AdminContextHelper adminContextHelper;
  private final DatatypeSelfTestHelper datatypeSelfTestHelper;

  public XsdImportSelfTest(
      ExtendedTypeService typeService,
      ServiceContext serviceContext,
      AppianScriptContext appianScriptContext,
      AdminContextHelper adminContextHelper,
      DatatypeSelfTestHelper datatypeSelfTestHelper) {
    super(TEST_NAME, JIRA_TEST_CASE);
    this.typeService = typeService;
    this.serviceContext = serviceContext;
    this.rootContext = appianScriptContext;
    this.adminContextHelper = adminContextHelper;
    this.datatypeSelfTestHelper = datatypeSelfTestHelper;
  }

  /**
   * NUM_DATATYPES is logged on every run that reaches the query. NUM_IMPORT_EXCEPTIONS and
   * NUM_UNEXPECTED_IMPORTS are logged only on the paths that return ERROR or FAIL.
   */
  enum Datapoint {
    NUM_UNEXPECTED_IMPORTS,
    EXCEPTION_OCCURRED,
    NUM_DATATYPES,
    NUM_IMPORT_EXCEPTIONS;
  }

  @Override
  public SelfTestStatus runSelfTest(SelfTestRunContext context) {
    try {
      // Exceptions thrown by the helpers before the loop, such as a failing datatype query, end up
      // in this catch too and become ERROR.
      return runTest(context);
    } catch (Exception e) {
      context.logException(e);
      return SelfTestStatus.ERROR;
    }
  }

  private SelfTestStatus runTest(SelfTestRunContext context) throws Exception {
    return adminContextHelper.runAsAdmin(
        () -> {
          AppianObjectSelection selection =
              datatypeSelfTestHelper.createObjectSelection(rootContext);
          List<Datatype> currentVersions =
              datatypeSelfTestHelper.queryForValidDatatypes(selection);

          context.logDataPoint(Datapoint.NUM_DATATYPES, currentVersions.size());

          XsdImporter importer = new XsdImporter(typeService, serviceContext);

          ImportResult importResults =
              testXSDImport(importer, currentVersions, context);
          int importExceptionOccurences = importResults.getImportExceptionOccurences();
          List<Datatype> unexpectedImports = importResults.getUnexpectedImports();

          // Exceptions take precedence. For example, 10 datatypes with 1 exception and 2
          // unexpected imports return ERROR and log only NUM_IMPORT_EXCEPTIONS=1, so the
          // unexpected count is never logged.
          if (importExceptionOccurences > 0) {
            context.logDataPoint(Datapoint.NUM_IMPORT_EXCEPTIONS, importExceptionOccurences);
            return SelfTestStatus.ERROR;
          }

          if (unexpectedImports.isEmpty()) {
            return SelfTestStatus.PASS;
          }

          context.logDataPoint(Datapoint.NUM_UNEXPECTED_IMPORTS, unexpectedImports.size());
          return SelfTestStatus.FAIL;
        });
  }

  protected ImportResult testXSDImport(
      XsdImporter xsdImporter, List<Datatype> datatypes, SelfTestRunContext context) {
    List<Datatype> unexpectedImports = new ArrayList<>();
    int importExceptionOccurences = 0;
    // Each datatype is handled on its own, so an exception for one is counted and logged, and the
    // loop moves on to the next.
    for (Datatype datatype : datatypes) {
      try {
        InternalImportResult importResult = getImportResult(xsdImporter, datatype);

        boolean containsDuplicateDatatypeErrorCode =
            Arrays.stream(importResult.getDiagnostics())
                .anyMatch(d -> DUPLICATE_DATATYPE_ERROR_CODE.equals(d.getErrorCode().toString()));

        // A re-import is expected only when it created nothing (a null or empty array) and carried
        // the duplicate code. Creating a type, or creating none without the code, adds the
        // datatype as unexpected.
        if (!(ArrayUtils.isEmpty(importResult.getNewDatatypes())
            && containsDuplicateDatatypeErrorCode)) {
          unexpectedImports.add(datatype);
        }
      } catch (Exception e) {
        importExceptionOccurences++;
        LOG.error("Exception occured while importing datatype: " + datatype.getName());
        context.logException(e);
      }
    }
    return new ImportResult(unexpectedImports, importExceptionOccurences);
  }

  protected InternalImportResult getImportResult(XsdImporter xsdImporter, Datatype datatype)
      throws Exception {
    // The schema is built from the existing datatype itself, so importing it again should find
    // every type already present.
    XSDSchema xsdSchema = XmlDatatypeUpdateDriver.getXsd(datatype, serviceContext);
    return xsdImporter.importTypes(xsdSchema, true, false);
  }

  /**
   * Carries both outcomes of testXSDImport back to runTest: the datatypes whose re-import did not
   * match the expected result, and how many imports threw.
   */
  static class ImportResult {

    private List<Datatype> unexpectedImports;
    private int importExceptionOccurences;

    protected ImportResult(List<Datatype> unexpectedImports, int importExceptionOccurences) {
      this.unexpectedImports = unexpectedImports;
      this.importExceptionOccurences = importExceptionOccurences;
    }

    public List<Datatype> getUnexpectedImports() {
      return unexpectedImports;
    }

    public int getImportExceptionOccurences() {
      return importExceptionOccurences;
    }
  }
}
