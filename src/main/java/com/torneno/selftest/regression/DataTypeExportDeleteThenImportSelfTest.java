/*
 * Runs a full export, deactivate and re-import cycle for user data types and reports PASS, FAIL or
 * ERROR. runSelfTest wraps runTest, which runs as admin and does four steps: it queries the types
 * through DatatypeSelfTestHelper, exports them in batches to zip files, deactivates them through
 * the type service, and imports each batch file back. The exportBatchFiles list is the state
 * shared across these steps: export fills it, importPackage reads it and cleanUp deletes its
 * files. Counts and progress markers are logged as data points on the run context along the way.
 */
package com.torneno.selftest.regression;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.ix.LocalIdMap;
import com.torneno.ix.Type;
import com.torneno.ix.xml.XmlZipExportDriver;
import com.torneno.object.AppianObjectSelection;
import com.torneno.selftest.AdminContextHelper;
import com.torneno.selftest.api.SelfTest;
import com.torneno.selftest.api.SelfTestRunContext;
import com.torneno.selftest.api.SelfTestStatus;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.ix.ImportExportService;
import com.torneno.suiteapi.ix.ImportResults;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.DatatypeProperties;
import com.torneno.type.ExtendedTypeService;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.ArrayUtils;

/**
 * Step 1. Query for the valid user data types in the system
 * Step 2. Export those data types in batches
 * Step 3. Deactivate the exported data types
 * Step 4. Re-import all data types from the exported batches
 */
public class DataTypeExportDeleteThenImportSelfTest extends SelfTest {
    private static final String TEST_NAME = "Data Type Export Delete Then Import Test";
    private static final String JIRA_TEST_CASE = "AN-179234";

    /**
     * Holds the zip files written by export during the current run, in batch order; runTest clears
     * it at the start of each run because cleanUp deletes the files but leaves the list as it is.
     */
    private final List<File> exportBatchFiles;
    private final ExtendedTypeService typeService;
    private final AppianScriptContext rootContext;
    private final ServiceContext serviceContext;
    private final AdminContextHelper adminContextHelper;
    private final ImportExportService importExportService;
    private final DatatypeSelfTestHelper datatypeSelfTestHelper;

    /**
     * Number of types per export file: for example, 250 types give batches starting at 0, 100 and
     * 200 holding 100, 100 and 50 types, so three files.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Keys logged on the run context; those logged without a value, such as EXPORT_COMPLETE or
     * IMPORT_STARTING, only mark how far the run got.
     */
    enum Datapoint {
        NUM_DATATYPES, NUM_IMPORT_EXCEPTIONS,
        NUM_IMPORT_FAILED_BATCH, NUM_IMPORT_FAILED,
        NUM_IMPORT_SUCCESS_BATCH, NUM_IMPORT_SUCCESS,
        EXPORT_COMPLETE, SCALAR_AND_LIST_TYPES_DEACTIVATED,
        IMPORT_STARTING, IMPORT_COMPLETE,
        EXCEPTION_QUERYING_FOR_DATATYPES, DELETION_EXCEPTIONS,
        FAILED_DEACTIVATIONS, FAILED_CLEANUP
    }

    public DataTypeExportDeleteThenImportSelfTest(
        ExtendedTypeService typeService,
        ServiceContext serviceContext,
        AppianScriptContext appianScriptContext,
        AdminContextHelper adminContextHelper,
        DatatypeSelfTestHelper datatypeSelfTestHelper,
        ImportExportService importExportService
    ) {
        super(TEST_NAME, JIRA_TEST_CASE);

        this.typeService = typeService;
        this.serviceContext = serviceContext;
        this.rootContext = appianScriptContext;
        this.adminContextHelper = adminContextHelper;
        this.importExportService = importExportService;
        this.datatypeSelfTestHelper = datatypeSelfTestHelper;

        exportBatchFiles = new ArrayList<>();
    }

    /**
     * Any exception thrown by the query, the export or an import setup step ends the run as ERROR.
     * The finally block still deletes whatever batch files were recorded before the failure.
     */
    @Override
    public SelfTestStatus runSelfTest(SelfTestRunContext context) {
        try {
            return runTest(context);
        } catch (Exception e) {
            context.logException(e);
            return SelfTestStatus.ERROR;
        } finally {
            cleanUp(context);
        }
    }

    private SelfTestStatus runTest(SelfTestRunContext context) throws Exception {
        // The order matters: export must come before deactivation so the files hold the types
        // being removed, and import reads only the files that export recorded.
        return adminContextHelper.runAsAdmin(() -> {
            exportBatchFiles.clear();

            List<Datatype> datatypes = getDatatypes(context);

            // The list is turned into an array to match export's varargs parameter; an empty list
            // gives zero batches and no files.
            export(context, datatypes.toArray(new Datatype[0]));
            deleteTypes(context, datatypes);
            return importPackage(context);
        });
    }

    private List<Datatype> getDatatypes(SelfTestRunContext context) throws Exception {
        AppianObjectSelection selection = datatypeSelfTestHelper.createObjectSelection(rootContext);

        List<Datatype> datatypes = new ArrayList<>();
        // A query failure is marked and thrown on, so nothing is exported or deactivated, and
        // runSelfTest logs the exception and returns ERROR.
        try {
            datatypes = datatypeSelfTestHelper.queryForValidDatatypes(selection);
        } catch (Exception e) {
            context.logDataPoint(Datapoint.EXCEPTION_QUERYING_FOR_DATATYPES);
            throw e;
        }
        context.logDataPoint(Datapoint.NUM_DATATYPES, datatypes.size());
        return datatypes;
    }

    /**
     * ACTIVITY: Export
     */
    protected void export(SelfTestRunContext context, Datatype... dts) throws Exception {
        // Steps through the array in strides of BATCH_SIZE; each iteration writes one file.
        for (int i = 0; i < dts.length; i += BATCH_SIZE) {
            LocalIdMap objectsToExport = new LocalIdMap();
            // ArrayUtils.subarray clamps the end index to the array length, so the last batch may
            // be shorter. It builds the result with the source array's component type, so the cast
            // to Datatype[] holds.
            Datatype[] types = (Datatype[]) ArrayUtils.subarray(dts, i, i+ BATCH_SIZE);

            // The ids go into a HashSet, so a duplicate id within a batch is exported once.
            objectsToExport.get(Type.DATATYPE).addAll(Sets.newHashSet(Datatype.getIds(types)));

            // The batch start offset i keeps names distinct between batches of the same run, and
            // the millisecond timestamp separates runs.
            String fileName = String.format("/tmp/%s_%d_%d", DataTypeExportDeleteThenImportSelfTest.class.getName(), i, System.currentTimeMillis());
            File exportFile = new File(fileName);

            XmlZipExportDriver driver = new XmlZipExportDriver(serviceContext, exportFile.getAbsolutePath());
            driver.getRemaining().addAll(objectsToExport);
            // If runTransport throws, the exception leaves export and the remaining batches are
            // skipped; the file is recorded only after runTransport returns.
            driver.runTransport();

            exportBatchFiles.add(exportFile);
        }
        context.logDataPoint(Datapoint.EXPORT_COMPLETE);
    }

    private void deleteTypes(SelfTestRunContext context, List<Datatype> datatypes) {
        // Types whose id is null are dropped, so they are exported but never deactivated.
        Long[] idsToDelete = datatypes.stream()
            .map(DatatypeProperties::getId)
            .filter(Objects::nonNull)
            .toArray(Long[]::new);
        // Starts empty so that, if deactivateTypes throws, the loop below counts nothing and both
        // data points are logged as 0; a deactivation failure never stops the run.
        Integer[] resultCodes = new Integer[0];
        try {
            ResultList resultList = typeService.deactivateTypes(idsToDelete);
            resultCodes = resultList.getResultCodes();
        } catch (Exception e) {
            context.logException(e);
            context.logDataPoint(Datapoint.DELETION_EXCEPTIONS);
        }

        int failureCount = 0;
        int successCount = 0;
        for (Integer resultCode : resultCodes) {
            // Result code 1 counts as a success and any other code as a failure; for example,
            // codes [1, 1, 0] log 2 deactivated and 1 failed.
            if (resultCode == 1) successCount++; // success
            else failureCount++;
        }

        context.logDataPoint(Datapoint.SCALAR_AND_LIST_TYPES_DEACTIVATED, successCount);
        context.logDataPoint(Datapoint.FAILED_DEACTIVATIONS, failureCount);
    }

    /**
     * ACTIVITY: Import
     */
    protected SelfTestStatus importPackage(SelfTestRunContext context) throws Exception {
        // Each batch is imported on its own. An exception in one batch is logged and counted in
        // numBatchesErrored, and the loop goes on to the next file.
        int numSuccess = 0;
        int numFailed = 0;
        int numBatchesErrored = 0;

        context.logDataPoint(Datapoint.IMPORT_STARTING);

        for (File file : exportBatchFiles) {
            try (InputStream inputStream = Files.newInputStream(file.toPath())) {
                ImportResults results = importExportService.importPackage(inputStream);

                int failedInBatch = results.getFailedObjects().size();
                numFailed += failedInBatch;

                // Lump all successfully imported/deployed object types together
                int succeededInBatch = results.getConflictedObjects().size() +
                    results.getCreatedObjects().size() +
                    results.getUpdatedObjects().size() +
                    results.getNotChangedObjects().size();
                numSuccess += succeededInBatch;

                context.logDataPoint(Datapoint.NUM_IMPORT_FAILED_BATCH, failedInBatch);
                context.logDataPoint(Datapoint.NUM_IMPORT_SUCCESS_BATCH, succeededInBatch);
            } catch (Exception e) {
                numBatchesErrored += 1;
                context.logException(e);
            }
        }

        context.logDataPoint(Datapoint.IMPORT_COMPLETE);
        context.logDataPoint(Datapoint.NUM_IMPORT_SUCCESS, numSuccess);
        context.logDataPoint(Datapoint.NUM_IMPORT_FAILED, numFailed);
        context.logDataPoint(Datapoint.NUM_IMPORT_EXCEPTIONS, numBatchesErrored);

        // The status comes only from the import. With 3 batches, no exceptions and one failed
        // object, the result is FAIL. Deactivation failures logged earlier do not change the
        // outcome.
        if (numBatchesErrored == 0 && numFailed == 0) {
            return SelfTestStatus.PASS;
        }

        return SelfTestStatus.FAIL;
    }

    /**
     * A single try covers the loop, so the first delete that throws ends it and FAILED_CLEANUP is
     * logged once. Files.delete throws if a file does not exist.
     */
    protected void cleanUp(SelfTestRunContext context) {
        try {
            for (File file: exportBatchFiles) {
                Files.delete(file.toPath());
            }
        } catch (Exception e) {
            context.logException(e);
            context.logDataPoint(Datapoint.FAILED_CLEANUP);
        }
    }
}
