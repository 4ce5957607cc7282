/*
 * Describes one field of a dynamic form: its definition (id, title, type, options, order, text
 * limit, date range, API URL and parameter) and per-field state such as value, values, status,
 * images and location. Fields can nest through the subFields list, the single addFormField
 * reference and the conditions map from a string key to further fields. A fresh instance starts
 * with empty options, option, conditions, values and subFields. makeCopyOf builds a new field that
 * shares the definition but not the per-field state.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFormField {

    private String id;
    private String title;
    private boolean o;
    private List<String> options;
    private int order;
    /**
     * Boxed Long, so unlike order it can be null when nothing set it.
     */
    private Long textLimit;
    private String dUri;
    private List<String> option;
    private ConditionalForm condition;
    private FormFieldTable subFormField;
    /**
     * Maps a string key to its own list of nested fields; the constructor starts it empty and
     * setConditions replaces it by reference.
     */
    private Map<String, List<AddFormField>> conditions;
    private GeoData geoData;
    private String start;
    private String end;
    private String apiUrl;
    private String param;
    private FormFieldType fieldType;
    private MulImageData mulImageData;
    private List<MulImageData> mulImageDataList;
    private List<String> values;
    private List<AddFormField> subFields;
    private boolean gallery;
    private boolean listUpdate;
    /**
     * A field may hold one other field here, so the structure is recursive and can form a chain of
     * any depth.
     */
    private AddFormField addFormField;
    private KeyValue subForm;
    private String entityId;
    private String subFormId;
    private String fieldId;
    private List<MultiplePicture> picturesGeo;
    private String type;
    private boolean bottom;
    private String uniqueId;
    private String value;
    private String status;
    private FormDateRange range;


    /**
     * Only these five collections start non-null; mulImageDataList and picturesGeo stay null until
     * set, and any setter may store null again.
     */
    public AddFormField() {
        options = new ArrayList<>();
        option = new ArrayList<>();
        conditions = new HashMap<>();
        values = new ArrayList<>();
        subFields = new ArrayList<>();
    }

    public AddFormField getAddFormField() {
        return addFormField;
    }

    public String getEnd() {
        return end;
    }

    public FormFieldType getFieldType() {
        return fieldType;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public String getId() {
        return id;
    }

    public MulImageData getMulImageData() {
        return mulImageData;
    }

    public List<MulImageData> getMulImageDataList() {
        return mulImageDataList;
    }

    public int getOrder() {
        return order;
    }

    public String getParam() {
        return param;
    }

    public List<MultiplePicture> getPicturesGeo() {
        return picturesGeo;
    }

    public FormDateRange getRange() {
        return range;
    }

    public String getStart() {
        return start;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<String> getOption() {
        return option;
    }

    public String getdUri() {
        return dUri;
    }

    public Long getTextLimit() {
        return textLimit;
    }

    public List<String> getOptions() {
        return options;
    }

    public boolean isO() {
        return o;
    }

    public ConditionalForm getCondition() {
        return condition;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public FormFieldTable getSubFormField() {
        return subFormField;
    }

    public Map<String, List<AddFormField>> getConditions() {
        return conditions;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this field directly.
     */
    public List<String> getValues() {
        return values;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this field.
     */
    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<AddFormField> getSubFields() {
        return subFields;
    }

    public boolean isGallery() {
        return gallery;
    }

    public KeyValue getSubForm() {
        return subForm;
    }

    public String getSubFormId() {
        return subFormId;
    }

    public boolean isListUpdate() {
        return listUpdate;
    }

    public void setAddFormField(AddFormField addFormField) {
        this.addFormField = addFormField;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    public void setConditions(Map<String, List<AddFormField>> conditions) {
        this.conditions = conditions;
    }

    public void setCondition(ConditionalForm condition) {
        this.condition = condition;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldType(FormFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public void setGeoData(GeoData geoData) {
        this.geoData = geoData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMulImageData(MulImageData mulImageData) {
        this.mulImageData = mulImageData;
    }

    public void setMulImageDataList(List<MulImageData> mulImageDataList) {
        this.mulImageDataList = mulImageDataList;
    }

    public void setO(boolean o) {
        this.o = o;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setOption(List<String> option) {
        this.option = option;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRange(FormDateRange range) {
        this.range = range;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubFormField(FormFieldTable subFormField) {
        this.subFormField = subFormField;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setSubForm(KeyValue subForm) {
        this.subForm = subForm;
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }

    public void setSubFields(List<AddFormField> subFields) {
        this.subFields = subFields;
    }

    public void setTextLimit(Long textLimit) {
        this.textLimit = textLimit;
    }

    public void setdUri(String dUri) {
        this.dUri = dUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setListUpdate(boolean listUpdate) {
        this.listUpdate = listUpdate;
    }

    /**
     * Makes a shallow copy: the options, option and conditions collections and the GeoData,
     * FormFieldTable and FormFieldType objects are the same references as in the source, so
     * changing one of them is seen by both fields. The copy does not carry condition, range,
     * subForm, subFormId, entityId, fieldId, uniqueId, status, value, gallery, listUpdate, the
     * image and picture data or the nested addFormField. Its values and subFields are the
     * constructor's fresh empty lists. A null source throws NullPointerException at the first
     * getter.
     */
    public static AddFormField makeCopyOf(AddFormField addFormField) {
        AddFormField newFormField = new AddFormField();
        newFormField.setId(addFormField.getId());
        newFormField.setTitle(addFormField.getTitle());
        newFormField.setO(addFormField.isO());
        newFormField.setOptions(addFormField.getOptions());
        newFormField.setOrder(addFormField.getOrder());
        newFormField.setTextLimit(addFormField.getTextLimit());
        newFormField.setdUri(addFormField.getdUri());
        newFormField.setOption(addFormField.getOption());
        newFormField.setConditions(addFormField.getConditions());
        newFormField.setSubFormField(addFormField.getSubFormField());
        newFormField.setGeoData(addFormField.getGeoData());
        newFormField.setStart(addFormField.getStart());
        newFormField.setEnd(addFormField.getEnd());
        newFormField.setApiUrl(addFormField.getApiUrl());
        newFormField.setParam(addFormField.getParam());
        newFormField.setFieldType(addFormField.getFieldType());
        newFormField.setType(addFormField.getType());
        newFormField.setBottom(addFormField.isBottom());
        return newFormField;
    }
}
