/*
 * Picks the user data types that the export and re-import test works on. createObjectSelection
 * builds a query for global datatype objects that are record types and not union types.
 * queryForValidDatatypes runs that query, loads each hit's Datatype through the TypeService by id,
 * and drops types that have a key in the POJO datatypes configuration. removeSimpleContentTypes
 * then drops types that have any instance property whose text contains "@attributes".
 */
package com.torneno.selftest.regression;

import com.torneno.common.query.Criteria;
import com.torneno.common.query.Filter;
import com.torneno.common.query.LogicalOperator;
import com.torneno.common.query.TypedValueLogicalExpression;
import com.torneno.common.query.TypedValueQuery;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.AppianObjectSelection;
import com.torneno.object.AppianObjectSelectionSelectorImpl;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectContext;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tracing.SafeTracer;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.config.plugin.PojoDatatypesConfig;
import com.torneno.type.config.pojo.PojoTypeImporter;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class DatatypeSelfTestHelper {
    private final TypeService typeService;
    private final ServiceContext serviceContext;
    private final SafeTracer tracer;

    protected DatatypeSelfTestHelper(
        SafeTracer tracer,
        ServiceContext serviceContext,
        TypeService typeService
    ) {
        this.tracer = tracer;
        this.serviceContext = serviceContext;
        this.typeService = typeService;
    }

    /**
     * Every criterion is joined with AND: typeId equals DATATYPE, isGlobal is true, the
     * namespace/objectTypeFilter exclusion below holds, and isRecordType is true while isUnionType
     * is false.
     */
    protected AppianObjectSelection createObjectSelection(AppianScriptContext context) {
        Filter<TypedValue> isDatatype = TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq("typeId", new TypedValue(AppianTypeLong.INTEGER, AppianTypeLong.DATATYPE));
        Filter<TypedValue> isNotSystemType = TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq("isGlobal", new TypedValue(AppianTypeLong.BOOLEAN, true));
        Filter<TypedValue> notRecordTypeNamespace = TypedValueQuery.TypedValueBuilder.FilterOpLiteral.notEquals("ns", new TypedValue(AppianTypeLong.STRING, "urn:com:appian:recordtype:datatype"));
        Filter<TypedValue> notDatatype = TypedValueQuery.TypedValueBuilder.FilterOpLiteral.notEquals("objectTypeFilter", new TypedValue(AppianTypeLong.STRING, "datatype"));
        // Using OR of two not-equals means a row is excluded only when both the namespace matches
        // that value and objectTypeFilter is "datatype". A row that matches just one of them still
        // passes.
        TypedValueLogicalExpression isNotRecordDatatype = new TypedValueLogicalExpression(LogicalOperator.OR, Lists.newArrayList(notRecordTypeNamespace, notDatatype));

        Filter<TypedValue> isRecordType = TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq("isRecordType", new TypedValue(AppianTypeLong.BOOLEAN, true));
        Filter<TypedValue> isNotUnionType = TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq("isUnionType", new TypedValue(AppianTypeLong.BOOLEAN, false));
        TypedValueLogicalExpression isValidComplexType = new TypedValueLogicalExpression(LogicalOperator.AND, Lists.newArrayList(isRecordType, isNotUnionType));

        SelectContext selectContext = new SelectContext(context);
        TypedValueLogicalExpression expressionQuery = new TypedValueLogicalExpression(
            LogicalOperator.AND,
            Lists.<Criteria>newArrayList(isDatatype, isNotSystemType, isNotRecordDatatype, isValidComplexType)
        );

        // No Select entries are passed; the properties to fetch are given later to
        // getDictionaries.
        return new AppianObjectSelectionSelectorImpl(expressionQuery, selectContext, new Select[0]);
    }

    /**
     * This returns all user datatypes in the system using the Type Service.
     */
    protected List<Datatype> queryForValidDatatypes(AppianObjectSelection selection) throws Exception {
        // Builds a new PojoDatatypesConfig on each call. The overload below lets a caller supply
        // its own config.
        PojoDatatypesConfig pojoDatatypesConfig = new PojoDatatypesConfig(new PojoTypeImporter(serviceContext), tracer);
        return queryForValidDatatypes(selection, pojoDatatypesConfig);
    }

    protected List<Datatype> queryForValidDatatypes(AppianObjectSelection selection, PojoDatatypesConfig pojoDatatypesConfig) throws Exception {
        PagingInfo pagingInfo = new PagingInfo(1, -1);
        // UUID, ID and NAME are requested, but only "id" is read from each result below.
        List<ObjectPropertyName> objectPropertyNames = Lists.newArrayList(ObjectPropertyName.UUID, ObjectPropertyName.ID, ObjectPropertyName.NAME);

        ResultPage resultPage = selection.getDictionaries(pagingInfo, objectPropertyNames.toArray(new ObjectPropertyName[0]));
        // The cast assumes the selection returns its results as a Dictionary array.
        Dictionary[] results = (Dictionary[]) resultPage.getResults();

        List<Datatype> currentVersions = Arrays.stream(results)
            .map(dataType -> {
                // One getType call is made per result row, so n hits mean n TypeService calls.
                Long typeId = dataType.get("id").getRuntimeValue();
                return typeService.getType(typeId);
            })
            .filter(dt -> StringUtils.isEmpty(pojoDatatypesConfig.getKey(dt.getQualifiedName())))
            .collect(Collectors.toList());

        return removeSimpleContentTypes(currentVersions);
    }

    /**
     * Keeps the input order. One matching property is enough to drop a type, so the inner loop
     * breaks on the first match.
     */
    private List<Datatype> removeSimpleContentTypes(Iterable<Datatype> currentVersions) {
        List<Datatype> validDatatypes = new ArrayList<>();
        for (Datatype dt: currentVersions) {
            boolean isSimpleContentType = false;
            for (NamedTypedValue namedTypedValue: dt.getInstanceProperties()) {
                if (namedTypedValue.toString().contains("@attributes")) {
                    isSimpleContentType = true;
                    break;
                }
            }
            if (!isSimpleContentType) {
                validDatatypes.add(dt);
            }
        }
        return validDatatypes;
    }
}
