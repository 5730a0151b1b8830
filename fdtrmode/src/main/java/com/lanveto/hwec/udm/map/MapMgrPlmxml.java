package com.lanveto.hwec.udm.map;

import com.lanveto.hwec.config.PLMXMLUDMConfigReader;
import com.lanveto.hwec.plmxml.bindings.DataSetType;
import com.lanveto.hwec.plmxml.bindings.ExternalFileType;
import com.lanveto.hwec.plmxml.bindings.OccurrenceType;
import com.lanveto.hwec.plmxml.bindings.ProductRevisionType;
import com.lanveto.udm.schema.udm2.UDMCType;
import com.lanveto.udm.schema.udm2.UdmAttributeType;
import com.lanveto.udm.schema.udm2.UdmFileRefType;
import com.lanveto.udm.schema.udm2.UdmFileType;
import com.lanveto.udm.schema.udm2.UdmFormType;
import com.lanveto.udm.schema.udm2.UdmOccurrenceType;
import com.lanveto.udm.schema.udm2.UdmPartType;
import com.lanveto.udm.schema.udm2.UdmRepresentationRefType;
import com.lanveto.udm.schema.udm2.UdmRepresentationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map manager of the PLMXML translator: holds the entities of one loaded UDM model and their stored
 * metadata, from which the transfer mode builds the PLMXML entities. A part becomes a product revision
 * (and a product, where it has product metadata), a representation a dataset, a file an external file.
 * Every map is empty until Load fills it.
 */
public class MapMgrPlmxml {

	private String exportMode;
	private boolean exportCADReps;
	private boolean exportCurrentRep;
	private String udmRepCurrentType;

	// entities by id
	private final Map<String, DataSetType> dataSetMap = new LinkedHashMap<String, DataSetType>();
	private final Map<String, ExternalFileType> extFileMap = new LinkedHashMap<String, ExternalFileType>();
	private final Map<String, ProductRevisionType> prodRevMap = new LinkedHashMap<String, ProductRevisionType>();
	private final Map<String, ProductRevisionType> updProdRevMap = new LinkedHashMap<String, ProductRevisionType>();
	private final Map<String, OccurrenceType> updOccurrenceMap = new LinkedHashMap<String, OccurrenceType>();

	// stored metadata by entity id
	private final Map<String, String> datasetMetaDataMap = new HashMap<String, String>();
	private final Map<String, String> extFileMetaDataMap = new HashMap<String, String>();
	private final Map<String, String> prodRevMetaDataMap = new HashMap<String, String>();
	private final Map<String, String> prodMetaDataMap = new LinkedHashMap<String, String>();
	private final Map<String, String> occurrenceMetaDataMap = new HashMap<String, String>();

	// uid of a representation or file; role and dataset type of a representation; format of a file
	private final Map<String, String> appRefMap = new HashMap<String, String>();
	private final Map<String, String[]> dataSetAttributes = new HashMap<String, String[]>();
	private final Map<String, String> extFileFormatMap = new HashMap<String, String>();
	private final List<String> cadTypeDatasetList = new ArrayList<String>();

	// occurrence id -> its current representation
	private final Map<String, String> currentReprForOccurrencePartMap = new HashMap<String, String>();

	// "partId,formId" -> form metadata, and -> the form's attribute names joined by ';'
	private final Map<String, String> formMetadataMap = new LinkedHashMap<String, String>();
	private final Map<String, String> attribList = new HashMap<String, String>();
	// part id -> the associated-form metadata of its forms
	private final Map<String, List<String>> associatedFormMap = new HashMap<String, List<String>>();
	// "partId,attributeName" -> value; attribute name -> UDM attribute type
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final Map<String, String> attribTypes = new HashMap<String, String>();
	// "partId,representationId" -> metadata of the association's application reference
	private final Map<String, String> appRefAssocDatasetMap = new HashMap<String, String>();

	// "from,to": part -> representation and representation -> file
	private final Set<String> references = new HashSet<String>();
	// "partId-representationId" for each reference to a representation of the asked type
	private final List<String> defaultRelationList = new ArrayList<String>();
	// "partId,formId" of each form that the product revisions have associated
	private final List<String> updatedParts = new ArrayList<String>();

	/**
	 * Clears every map and fills it from the given UDM model.
	 * @param udm - The UDM model to load.
	 */
	public synchronized void Load(UDMCType udm) {
		for (Map<?, ?> map : List.of(dataSetMap, extFileMap, prodRevMap, updProdRevMap, updOccurrenceMap,
				datasetMetaDataMap, extFileMetaDataMap, prodRevMetaDataMap, prodMetaDataMap, occurrenceMetaDataMap,
				appRefMap, dataSetAttributes, extFileFormatMap, currentReprForOccurrencePartMap, formMetadataMap,
				attribList, associatedFormMap, attributes, attribTypes, appRefAssocDatasetMap)) {
			map.clear();
		}
		references.clear();
		cadTypeDatasetList.clear();
		defaultRelationList.clear();
		updatedParts.clear();

		exportMode = udm.getExportMode();
		exportCADReps = udm.isExportCADReps();
		exportCurrentRep = udm.isExportCurrentRep();
		udmRepCurrentType = udm.getRepType();

		Map<String, String> repTypes = new HashMap<String, String>();
		for (UdmRepresentationType rep : udm.getRepresentation()) {
			DataSetType dataSet = new DataSetType();
			dataSet.setId(rep.getId());
			dataSetMap.put(rep.getId(), dataSet);
			datasetMetaDataMap.put(rep.getId(), rep.getMetadata());
			appRefMap.put(rep.getId(), rep.getUid());
			dataSetAttributes.put(rep.getId(), new String[] { rep.getRole(), rep.getDatasetType() });
			repTypes.put(rep.getId(), rep.getType());
			if ("CAD".equals(rep.getType())) {
				cadTypeDatasetList.add(rep.getId());
			}
			for (UdmFileRefType fileRef : rep.getFileRef()) {
				references.add(rep.getId() + "," + fileRef.getRef());
			}
		}
		for (UdmFileType file : udm.getFile()) {
			ExternalFileType extFile = new ExternalFileType();
			extFile.setId(file.getId());
			extFileMap.put(file.getId(), extFile);
			extFileMetaDataMap.put(file.getId(), file.getMetadata());
			appRefMap.put(file.getId(), file.getUid());
			extFileFormatMap.put(file.getId(), file.getFormat());
		}
		for (UdmPartType part : udm.getPart()) {
			String partId = part.getId();
			ProductRevisionType prodRev = new ProductRevisionType();
			prodRev.setId(partId);
			prodRevMap.put(partId, prodRev);
			prodRevMetaDataMap.put(partId, part.getMetadata());
			if (part.isUpdated()) {
				updProdRevMap.put(partId, prodRev);
			}
			if (part.getProductMetadata() != null) {
				prodMetaDataMap.put(partId, part.getProductMetadata());
			}
			for (UdmAttributeType attrib : part.getAttribute()) {
				attributes.put(partId + "," + attrib.getName(), attrib.getValue());
				attribTypes.put(attrib.getName(), attrib.getType());
			}
			List<String> associations = new ArrayList<String>();
			for (UdmFormType form : part.getForm()) {
				if (form.getMetadata() != null) {
					formMetadataMap.put(partId + "," + form.getId(), form.getMetadata());
				}
				if (form.getAttributes() != null) {
					attribList.put(partId + "," + form.getId(), form.getAttributes());
				}
				if (form.getAssociation() != null) {
					associations.add(form.getAssociation());
				}
			}
			associatedFormMap.put(partId, associations);
			for (UdmRepresentationRefType repRef : part.getRepresentationRef()) {
				references.add(partId + "," + repRef.getRef());
				appRefAssocDatasetMap.put(partId + "," + repRef.getRef(), repRef.getAppRef());
				if (udmRepCurrentType != null && udmRepCurrentType.equals(repTypes.get(repRef.getRef()))) {
					defaultRelationList.add(partId + "-" + repRef.getRef());
				}
			}
		}
		for (UdmOccurrenceType occurrence : udm.getOccurrence()) {
			OccurrenceType occ = new OccurrenceType();
			occ.setId(occurrence.getId());
			updOccurrenceMap.put(occurrence.getId(), occ);
			occurrenceMetaDataMap.put(occurrence.getId(), occurrence.getMetadata());
			currentReprForOccurrencePartMap.put(occurrence.getId(), occurrence.getRepresentation());
		}
	}

	/**
	 * Parses stored metadata such as "id='P1' name='Bracket'" into a map whose values keep their
	 * enclosing delimiters.
	 * @param metadata - The stored metadata; may be null.
	 * @return the map of the stored values by name, or null when metadata is null
	 */
	public Map<String, String> ParsePartMetadata(String metadata) {
		if (metadata == null) {
			return null;
		}
		String delimiter = Pattern.quote(PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter());
		Matcher matcher = Pattern.compile("(\\w+)=(" + delimiter + ".*?" + delimiter + ")").matcher(metadata);
		Map<String, String> values = new LinkedHashMap<String, String>();
		while (matcher.find()) {
			values.put(matcher.group(1), matcher.group(2));
		}
		return values;
	}

	/**
	 * @param value - A stored value such as "'Bracket'"; may be null.
	 * @param delimiter - The delimiter that encloses it.
	 * @return the value without its enclosing delimiters, or as it is when it is not enclosed
	 */
	public String RemoveEnclosingDelimiter(String value, String delimiter) {
		if (value != null && value.length() >= 2 * delimiter.length() && value.startsWith(delimiter)
				&& value.endsWith(delimiter)) {
			return value.substring(delimiter.length(), value.length() - delimiter.length());
		}
		return value;
	}

	/**
	 * @param from - The id of a part or a representation.
	 * @param to - The id of a representation or a file.
	 * @return whether the one references the other
	 */
	public boolean HasReference(String from, String to) {
		return references.contains(from + "," + to);
	}

	/**
	 * @param key - The text that the entries start or end with.
	 * @param position - "start" for the entries that start with key; otherwise those that end with it.
	 * @return the matching entries of the default relation list
	 */
	public List<String> GetRefsFromDefaultRelationList(String key, String position) {
		List<String> refs = new ArrayList<String>();
		for (String relation : defaultRelationList) {
			if ("start".equals(position) ? relation.startsWith(key) : relation.endsWith(key)) {
				refs.add(relation);
			}
		}
		return refs;
	}

	/**
	 * @param externalFileId - The id of an external file.
	 * @return the id of the first dataset that references it, or null
	 */
	public String findDataSetByExternalFileRef(String externalFileId) {
		for (String dataSetId : dataSetMap.keySet()) {
			if (HasReference(dataSetId, externalFileId)) {
				return dataSetId;
			}
		}
		return null;
	}

	/**
	 * @param partId - The id of a part.
	 * @return the parsed associated-form metadata of each of its forms that has one
	 */
	public List<Map<String, String>> ParseAssociatedFormMap(String partId) {
		List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
		for (String association : associatedFormMap.getOrDefault(partId, List.of())) {
			forms.add(ParsePartMetadata(association));
		}
		return forms;
	}

	/**
	 * @return whether the form of the part has form metadata, so that its reference is written
	 */
	public boolean OutputAssociatedFormRef(String partId, String formId) {
		return formMetadataMap.containsKey(partId + "," + formId);
	}

	/**
	 * @param dataSetId - The id of a dataset.
	 * @param index - 0 for its role, 1 for its dataset type.
	 * @return the value, or null when the dataset is unknown or has none
	 */
	public String GetDataSetAttributeValue(String dataSetId, int index) {
		String[] values = dataSetAttributes.get(dataSetId);
		return values == null ? null : values[index];
	}

	/**
	 * Records a part and its associated form as "partId,formId", for the forms to be built.
	 */
	public void setUpdatedParts(String partForm) {
		updatedParts.add(partForm);
	}

	public String GetPLMXMLExportMode() {
		return exportMode;
	}

	public boolean isExportCADReps() {
		return exportCADReps;
	}

	public boolean isExportCurrentRep() {
		return exportCurrentRep;
	}

	public String getUdmRepCurrentType() {
		return udmRepCurrentType;
	}

	public Map<String, DataSetType> getPLMXMLDataSetMap() {
		return dataSetMap;
	}

	public Map<String, ExternalFileType> getExtFileMap() {
		return extFileMap;
	}

	public Map<String, ProductRevisionType> getProdRevMap() {
		return prodRevMap;
	}

	public Map<String, ProductRevisionType> getUpdProdRevMap() {
		return updProdRevMap;
	}

	public Map<String, OccurrenceType> getUpdOccurrenceMap() {
		return updOccurrenceMap;
	}

	public Map<String, String> getProdMetaDataMap() {
		return prodMetaDataMap;
	}

	public String getDatasetMetaData(String dataSetId) {
		return datasetMetaDataMap.get(dataSetId);
	}

	public String getExternalFileMetaData(String externalFileId) {
		return extFileMetaDataMap.get(externalFileId);
	}

	public String getProdRevMetaData(String partId) {
		return prodRevMetaDataMap.get(partId);
	}

	public String getProdMetaData(String partId) {
		return prodMetaDataMap.get(partId);
	}

	public String getOccurrenceMetaData(String occurrenceId) {
		return occurrenceMetaDataMap.get(occurrenceId);
	}

	/**
	 * @return the uid of the dataset or external file
	 */
	public String getAppRef(String id) {
		return appRefMap.get(id);
	}

	public String GetExtFileFormat(String externalFileId) {
		return extFileFormatMap.get(externalFileId);
	}

	public List<String> getCadTypeDatasetList() {
		return cadTypeDatasetList;
	}

	public Map<String, String> getCurrentReprForOccurrencePartMap() {
		return currentReprForOccurrencePartMap;
	}

	public Map<String, String> getFormMetadataMap() {
		return formMetadataMap;
	}

	public Map<String, String> getAttribList() {
		return attribList;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getAttribType(String attribName) {
		return attribTypes.get(attribName);
	}

	/**
	 * @param partDataSet - "partId,datasetId"
	 * @return the metadata of the association's application reference
	 */
	public String getAppRefAssocDatasetMap(String partDataSet) {
		return appRefAssocDatasetMap.get(partDataSet);
	}

	public List<String> getUpdatedParts() {
		return updatedParts;
	}
}
