/*
 * Keeps a history of comparison results for each test as JSON files, one file per unique test
 * identifier, in a directory under the internal logs directory. storeResult drives the whole flow:
 * it makes sure the directory exists, reads the existing history or starts an empty one, and keeps
 * the last stored result. It then writes back the history updated with the new result and returns
 * the kept result so the caller can compare against it. Storage failures surface as
 * ComparisonStorageServiceException.
 */
package com.torneno.selftest.comparison;

import com.torneno.tracing.TracingHelper;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComparisonStorageService {

    /**
     * Public so other code can find the same directory; it is resolved under internalLogsDir on
     * every call.
     */
    public static final String SELF_TEST_COMPARISONS_DIR_NAME = "self-test-comparisons";
    private static final Logger LOG = LoggerFactory.getLogger(ComparisonStorageService.class);

    /*
     * Stores result history as pretty printed json in files under
     * the self-test-comparisons directory inside the internal logs directory
     */
    private final ObjectMapper objectMapper;
    private final String internalLogsDir;

    public ComparisonStorageService(String internalLogsDir) {
        this.internalLogsDir = internalLogsDir;
        // Polymorphic type handling is limited to base types whose class names start with one of
        // the three prefixes below.
        BasicPolymorphicTypeValidator polymorphicTypeValidator =
            BasicPolymorphicTypeValidator.builder()
                .allowIfBaseType("com.appian.")
                .allowIfBaseType("com.torneno.")
                .allowIfBaseType("java.util.")
                .build();
        this.objectMapper = new ObjectMapper().setPolymorphicTypeValidator(polymorphicTypeValidator);
    }

    /**
     * Runs on every storeResult call, so a directory removed between runs is recreated before any
     * file is touched.
     */
    private File selfTestComparisonsDir() {
        File selfTestDir = new File(internalLogsDir, SELF_TEST_COMPARISONS_DIR_NAME);
        initStorageDir(selfTestDir);
        return selfTestDir;
    }

    /**
     * Debug trace markers, one per outcome, recorded through TracingHelper.addLogDebug.
     */
    enum ResultMessage {
        No_previous_results_found,
        Found_a_previous_result_to_compare_against,
        Error_occurred_when_trying_to_write_results_to_file
    }

    public <T> Optional<T> storeResult(String uniqueTestIdentifier, T result) {
        return TracingHelper.traceDebug("self-test-get-previous-results", () -> {
            // The identifier is used as the file name as it stands, so every call with the same
            // identifier reads and rewrites the same history file.
            File testResultsFile = new File(selfTestComparisonsDir(), uniqueTestIdentifier);
            ComparisonHistory<T> history = getPreviousResultsHistory(uniqueTestIdentifier, result, testResultsFile);
            // Read before the update so the returned value comes from an earlier run, not from the
            // one being stored now; null is treated as nothing to compare against.
            T previousResult = history.getLastResult();

            ResultMessage previousResultMessage = previousResult == null
                ? ResultMessage.No_previous_results_found
                : ResultMessage.Found_a_previous_result_to_compare_against;
            TracingHelper.addLogDebug(previousResultMessage);

            ComparisonHistory<T> updatedHistory = history.updateComparisonHistory(result);

            // A failed write throws, so the caller gets no previous result for this run even when
            // one was read.
            writeComparisonHistory(testResultsFile, uniqueTestIdentifier, updatedHistory);

            return Optional.ofNullable(previousResult);
        });
    }

    <T> void writeComparisonHistory(File testResultsFile, String uniqueTestIdentifier,
        ComparisonHistory<T> updatedHistory) {
        TracingHelper.traceRunnableDebug("self-test-store-results", () -> {
            try {
                // Only the result list is written, which is the ArrayList shape that
                // deserializeData reads back.
                objectMapper.writerWithDefaultPrettyPrinter().writeValue(testResultsFile, updatedHistory.getResults());
            } catch (Exception e) {
                String message = String.format("Error occurred when trying to write results to file %s , %s",
                    testResultsFile, uniqueTestIdentifier);
                TracingHelper.addLogDebug(ResultMessage.Error_occurred_when_trying_to_write_results_to_file);
                TracingHelper.markAsErrorDebug();
                throw new ComparisonStorageServiceException(message, e);
            }
        });
    }

    <T> List<T> deserializeData(Class<?> resultClass, File testResultsFile) throws IOException {
        // Builds the type ArrayList<resultClass>, so every stored entry is read as the runtime
        // class of the current result; a String result, for example, reads the file as a list of
        // strings, and entries that do not fit that class fail here.
        JavaType type = objectMapper.getTypeFactory().constructParametricType(ArrayList.class, resultClass);

        return objectMapper.readValue(testResultsFile, type);
    }

    private <T> ComparisonHistory<T> getPreviousResultsHistory(String uniqueTestIdentifier, T result,
        File testResultsFile) {
        final boolean fileCreated;
        try {
            // createNewFile checks and creates in one step. True means no history existed, so the
            // history starts empty without reading the file; so does an empty file that a run left
            // before its write.
            fileCreated = testResultsFile.createNewFile() || testResultsFile.length() == 0;
        } catch (IOException e) {
            throw new ComparisonStorageServiceException(
                String.format("Could not create file '%s'", testResultsFile), e);
        }

        // A newly created file and an existing zero-length file both start an empty history.
        if (fileCreated) {
            LOG.info("New comparison file created for test {}", uniqueTestIdentifier);

            return new ComparisonHistory<>(Collections.emptyList());
        } else {
            LOG.info("Comparison file for test {} already exists, skipping creation...", uniqueTestIdentifier);
            try {
                // Any read or parse error, including malformed JSON, becomes a
                // ComparisonStorageServiceException that names the file and the test.
                return new ComparisonHistory<>(deserializeData(result.getClass(), testResultsFile));
            } catch (Exception e) {
                String errorMessage =
                    String.format(
                        "Error processing JSON from file '%s' for test '%s'", testResultsFile, uniqueTestIdentifier);
                throw new ComparisonStorageServiceException(errorMessage, e);
            }
        }
    }

    private void initStorageDir(File selfTestDir) {
        if (!selfTestDir.exists()) {
            // mkdirs also creates missing parent directories; a false return is treated as failure
            // and stops storage with an exception.
            boolean dirMade = selfTestDir.mkdirs();
            if (dirMade) {
                LOG.info("Created new {} log directory for a ComparisonSelfTest", SELF_TEST_COMPARISONS_DIR_NAME);
            } else {
                throw new ComparisonStorageServiceException(
                    String.format("Could not create directory '%s' for ComparisonSelfTest.", selfTestDir));
            }
        } else {
            LOG.info("Log directory {} for ComparisonSelfTest already exists, skipping creation...",
                SELF_TEST_COMPARISONS_DIR_NAME);
        }
    }

}
