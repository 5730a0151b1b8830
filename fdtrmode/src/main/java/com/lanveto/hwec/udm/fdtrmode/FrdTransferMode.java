/*
 * Turns the object and metadata maps held by the translator's map manager into PLMXML binding
 * objects: datasets, external files, forms, product revisions, products and occurrences. The list
 * getters read the map manager from getMapManager() and parse stored metadata with
 * ParsePartMetadata. Each value is passed through RemoveEnclosingDelimiter with the configured
 * stored-value delimiter. Datasets, external files and the dataset links of product revisions go
 * through the same filters: current-representation export, CAD exclusion, association with a part
 * revision and, when a representation type is set, the default relation list. The exportAll mode
 * copies prior metadata where it exists, while other modes rebuild datasets and files and add a
 * Teamcenter application reference from getAppRef. Each list getter returns null, not an empty
 * list, when its source map is null or, for forms, empty.
 */
package com.lanveto.hwec.udm.fdtrmode;

import com.lanveto.hwec.common.GenericUtils;
import com.lanveto.hwec.config.PLMXMLUDMConfigReader;
import com.lanveto.hwec.plmxml.bindings.ApplicationRefType;
import com.lanveto.hwec.plmxml.bindings.AssociatedDataSetType;
import com.lanveto.hwec.plmxml.bindings.AssociatedFormType;
import com.lanveto.hwec.plmxml.bindings.DataSetType;
import com.lanveto.hwec.plmxml.bindings.ExternalFileType;
import com.lanveto.hwec.plmxml.bindings.FormType;
import com.lanveto.hwec.plmxml.bindings.ObjectFactory;
import com.lanveto.hwec.plmxml.bindings.OccurrenceType;
import com.lanveto.hwec.plmxml.bindings.ProductDefType;
import com.lanveto.hwec.plmxml.bindings.ProductRevisionType;
import com.lanveto.hwec.plmxml.bindings.ProductType;
import com.lanveto.hwec.plmxml.bindings.ProductViewType;
import com.lanveto.hwec.plmxml.bindings.RevisionRuleType;
import com.lanveto.hwec.plmxml.bindings.UserDataElementType;
import com.lanveto.hwec.plmxml.bindings.UserDataType;
import com.lanveto.hwec.plmxml.bindings.UserListDataType;
import com.lanveto.hwec.plmxml.bindings.UserListElementType;
import com.lanveto.hwec.plmxml.bindings.UserValueDataType;
import com.lanveto.hwec.udm.interfaces.ITransferMode;
import com.lanveto.hwec.udm.map.MapMgrPlmxml;
import com.lanveto.hwec.udm.transform.AbstractTranslator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every method that does work is synchronized on the instance, so the private helpers called from
 * the getters re-enter the lock the getter already holds.
 */
public class FrdTransferMode extends AbstractTranslator implements ITransferMode {

	static Logger logger = LogManager.getLogger("com.lanveto.hwec.udm");

	/**
	 * Counter for fallback dataset names such as DataSetName0 and DataSetName1. It is static, so
	 * it keeps counting across all instances. Each fallback returned by GetDataSetNameFromProdRev
	 * consumes one value through post-increment.
	 */
	private static int dsetNameCntr = 0;

	/**
	 * Turns the inherited visual mockup setting off for this transfer mode.
	 */
	public FrdTransferMode() {
		super();
		setVisMockup(false);
	}

	/**
	 * Builds the dataset list by walking every key of the PLMXML dataset map and filling the
	 * DataSetType already stored there in place, so the returned list holds the map's own objects.
	 * An empty map gives an empty list, and only a null map gives null. GetProductRevisionRefs
	 * reads getId() from these same map objects for its dataSetRef values, so the ids set here
	 * feed those references.
	 */
	public synchronized List<DataSetType> GetDataSetRefs() {
		MapMgrPlmxml mapMgr = getMapManager();
		String strDelimiter = PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter();
		Map<String, DataSetType> plmxmlDataSetMap = mapMgr.getPLMXMLDataSetMap();
		if (plmxmlDataSetMap != null) {
			List<DataSetType> lstDataSetRefs = new ArrayList<DataSetType>();
			DataSetType dataSetTmp = new DataSetType();
			ApplicationRefType applicationRefTmp;
			Map<String, ExternalFileType> extFileMap = mapMgr.getExtFileMap();
			Map<String, String> currentReprForOccurrencePartMap = mapMgr.getCurrentReprForOccurrencePartMap();
			for (String strDataSetId : plmxmlDataSetMap.keySet()) {
				// With current-representation export on, a dataset is kept only if some entry of
				// the current-representation map has it as its value; the keys of that map are not
				// consulted.
				if (mapMgr.isExportCurrentRep() == true) {
					if (!currentReprForOccurrencePartMap.containsValue(strDataSetId)) {
						continue;
					}
				}

				// With CAD representations turned off, datasets on the CAD-type list are dropped
				// before the association check, so no association error is logged for them.
				if (mapMgr.isExportCADReps() == false
						&& mapMgr.getCadTypeDatasetList().contains(strDataSetId)) {
					logger.debug("Do not write CAD dataset: "
							+ strDataSetId + " to PLMXML output file.");
					continue;
				}

				// check if there is a product revision that is associated so
				// that we do not regenerate the dataset since
				// we do not want to create the dataset that no product revision
				// is pointing to
				boolean isDatasetAssociatedByAnyPartRev = IsDatasetAssociatedWithAnyPartRev(
						strDataSetId, true);
				if (!isDatasetAssociatedByAnyPartRev) {
					continue;
				}
				
				// when a representation type is requested, skip datasets that are not in the default relation list
				if (mapMgr.getUdmRepCurrentType() != null && mapMgr.GetRefsFromDefaultRelationList("-"+strDataSetId,"end").size() == 0){
					// Reached when a representation type is set and looking up "-" plus the
					// dataset id with the argument "end" returns an empty list; for dataset D7 the
					// key is "-D7".
					logger.debug("Do not create dataset: "
							+ strDataSetId 
							+ " since it is not a \"" + mapMgr.getUdmRepCurrentType() +"\", as it is passed as translator argument.");
					continue;
				}

				// dataSetTmp now points at the map's own object, so every setter below changes the
				// stored dataset.
				dataSetTmp = plmxmlDataSetMap.get(strDataSetId);

				// The mode string is compared case-insensitively with the exportAll enum name, so
				// "EXPORTALL" also selects this branch.
				if (mapMgr.GetPLMXMLExportMode().compareToIgnoreCase(
						PLMXMLUDMConfigReader.PLMXMLExportModeValues.exportAll.toString()) == 0) {

					// check if the dataset was round tripped from Teamcenter
					Map<String, String> mapDataset = mapMgr
							.ParsePartMetadata(mapMgr.getDatasetMetaData(strDataSetId));
					// A null result means no prior dataset metadata was stored for this id. The id
					// then goes either to the skip below or to CreateNewDataset.
					if (mapDataset == null) {
						// metadata of a product revision under this id means it is not a dataset
						if (mapMgr.ParsePartMetadata(mapMgr.getProdRevMetaData(strDataSetId)) != null) {
							logger.error("UDM representation part \"" + strDataSetId
									+ "\" is not a Teamcenter dataset. Skipping...");
							continue;
						}
						logger.debug("ExportAll mode is enabled. Need to create new dataset \"" 
								+ strDataSetId + "\".");
						// if the dataset is not found - need to create a new
						// one by using metadata
						CreateNewDataset(dataSetTmp, strDataSetId);
					} else {
						// Only keys present in the metadata are applied, and missing keys leave
						// what the stored object already holds. The id is set from the map key
						// itself, not from the metadata value.
						if (mapDataset.containsKey("id")) {
							dataSetTmp.setId(strDataSetId);
							logger.debug("......id: " + dataSetTmp.getId());
						}
						if (mapDataset.containsKey("name")) {
							dataSetTmp.setName(mapMgr.RemoveEnclosingDelimiter(
									mapDataset.get("name"), strDelimiter));
							logger.debug("......name: " + dataSetTmp.getName());
						}
						if (mapDataset.containsKey("type")) {
							dataSetTmp.setType(mapMgr.RemoveEnclosingDelimiter(
									mapDataset.get("type"), strDelimiter));
							logger.debug("......type: " + dataSetTmp.getType());
						}

						// Adds a "#"-prefixed member reference for each external file this dataset
						// references; external file F3 becomes member ref "#F3". CreateNewDataset
						// runs the same loop for the other paths.
						if (extFileMap.size() > 0) {
							for (String strExternalFileId : extFileMap.keySet()) {
								if (mapMgr.HasReference(strDataSetId, strExternalFileId)) {
									dataSetTmp.getMemberRefs().add("#" + strExternalFileId);
								}
							}
						}

						// One application reference is appended in this branch even when none of
						// application, label or version is present in the metadata.
						applicationRefTmp = new ApplicationRefType();
						if (mapDataset.containsKey("application")) {
							applicationRefTmp.setApplication(mapMgr.RemoveEnclosingDelimiter(
									mapDataset.get("application"), strDelimiter));
						}
						if (mapDataset.containsKey("label")) {
							applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
									mapDataset.get("label"), strDelimiter));
						}
						if (mapDataset.containsKey("version")) {
							applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
									mapDataset.get("version"), strDelimiter));
						}
						dataSetTmp.getApplicationRef().add(applicationRefTmp);
						logger.debug("......set app ref: " + applicationRefTmp.getApplication());
					}

				} else {
					//need to create new dataset
					
					CreateNewDataset(dataSetTmp, strDataSetId);
					
					// Outside exportAll the dataset is always rebuilt by CreateNewDataset just
					// above. When getAppRef has a UID for the id, a Teamcenter application
					// reference is added whose label and version are both that UID with its
					// enclosing delimiters removed.
					String strDatasetUid = mapMgr.getAppRef(strDataSetId);
					if(strDatasetUid != null){
						applicationRefTmp = new ApplicationRefType();
						applicationRefTmp.setApplication("Teamcenter");
						applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
								strDatasetUid, strDelimiter));
						applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
								strDatasetUid, strDelimiter));
						
						dataSetTmp.getApplicationRef().add(applicationRefTmp);
						logger.debug("......set uid: " + applicationRefTmp.getVersion() +
								" to Dataset id: " + strDataSetId);
					}
					
				}

				// Adds the map entry, which is the same object dataSetTmp was filled through.
				lstDataSetRefs.add(plmxmlDataSetMap.get(strDataSetId));
			}
			return lstDataSetRefs;
		}

		return null;
	}

	/**
	 * Builds the external file list by walking the external file map. A file is kept only when the
	 * dataset that references it passes the same filters used for datasets. The ExternalFileType
	 * objects come from that map and are filled in place, and only a null map returns null.
	 */
	public synchronized List<ExternalFileType> GetExternalFileRefs() {
		MapMgrPlmxml mapMgr = getMapManager();
		String strDelimiter = PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter();
		Map<String, ExternalFileType> extFileMap = mapMgr.getExtFileMap();
		if (extFileMap != null) {
			List<ExternalFileType> lstExtFileRefs = new ArrayList<ExternalFileType>();
			Map<String, String> currentReprForOccurrencePartMap = mapMgr.getCurrentReprForOccurrencePartMap();
			for (String strExternalFileId : extFileMap.keySet()) {
				// Every filter below is applied to this owning dataset id, not to the external
				// file id.
				String strDataSetId = mapMgr.findDataSetByExternalFileRef(strExternalFileId);
				
				logger.debug("DataSet: " + strDataSetId + " is referenced by ExternalFile id: " + strExternalFileId);

				// check if there is a product revision that is associated so
				// that we do not regenerate the externalfile since
				// we do not want to create the external file that no dataset is
				// pointing to
				boolean isDatasetAssociatedByAnyPartRev = IsDatasetAssociatedWithAnyPartRev(
						strDataSetId, false);
				// This check runs before the current-representation and CAD filters, and the
				// helper is told not to log. These two errors therefore appear for any file whose
				// dataset has no part revision, even one those filters would also drop.
				if (!isDatasetAssociatedByAnyPartRev) {
					logger.error("Cannot create a reference between dataset \""
							+ strDataSetId
							+ "\" and ExternalFile \""
							+ strExternalFileId + "\".");
					logger.error("The dataset \"" + strDataSetId
							+ "\" is not associated by any part revision.");
					continue;
				}

				// The current-representation and CAD filters match the dataset list's filters, so
				// a file is written only alongside a dataset that is also kept.
				if (mapMgr.isExportCurrentRep() == true) {
					if (!currentReprForOccurrencePartMap.containsValue(strDataSetId)) {
						continue;
					}
				}

				if (mapMgr.isExportCADReps() == false
						&& mapMgr.getCadTypeDatasetList().contains(strDataSetId)) {
					logger.debug("Do not write CAD representation for dataset: "
							+ strDataSetId + " to PLMXML output file.");
					continue;
				}

				// when a representation type is requested, skip files of datasets not in the default relation list
				if (mapMgr.getUdmRepCurrentType() != null && mapMgr.GetRefsFromDefaultRelationList("-"+strDataSetId,"end").size() == 0){
					// Reached when a representation type is set and the "-" plus dataset id lookup
					// with "end" is empty, the same test that drops the dataset itself.
					logger.debug("Do not create ExternalFile entity: "
							+ strExternalFileId 
							+ " for DataSet id: " + strDataSetId);
					continue;
				}
				
				ExternalFileType extFileTmp = null;
				// In exportAll the stored map object is used. Prior metadata only adds an
				// application reference, while missing metadata rebuilds the object through
				// CreateNewExternalFile.
				if (mapMgr.GetPLMXMLExportMode().compareToIgnoreCase(
						PLMXMLUDMConfigReader.PLMXMLExportModeValues.exportAll.toString()) == 0) {
					// look up the external file by ID in the priormetadata file
					extFileTmp = extFileMap.get(strExternalFileId);
					Map<String, String> mapExternalFile = mapMgr
							.ParsePartMetadata(mapMgr.getExternalFileMetaData(strExternalFileId));
					// Without metadata, CreateNewExternalFile gives the file its own id and a
					// format from GetExtFileFormat, with "hm" as the default.
					if (mapExternalFile == null) {
						// if the external file is not found - need to create a new
						// one by using metadata
						extFileTmp = extFileMap.get(strExternalFileId);
						CreateNewExternalFile(extFileTmp, strExternalFileId);
					} else {
						// With metadata present only the application reference is added; id and
						// format keep whatever the map object already holds.
						ApplicationRefType applicationRefTmp = new ApplicationRefType();
						if (mapExternalFile.containsKey("application")) {
							applicationRefTmp.setApplication(mapMgr.RemoveEnclosingDelimiter(
									mapExternalFile.get("application"), strDelimiter));
						}
						if (mapExternalFile.containsKey("label")) {
							applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
									mapExternalFile.get("label"), strDelimiter));
						}
						if (mapExternalFile.containsKey("version")) {
							applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
									mapExternalFile.get("version"), strDelimiter));
						}
						extFileTmp.getApplicationRef().add(applicationRefTmp);
						logger.debug("......set app ref: " + applicationRefTmp.getApplication());
					}
				} else {
					
					// when a representation type is requested, skip files of datasets not in the default relation list
					if (mapMgr.getUdmRepCurrentType() != null && mapMgr.GetRefsFromDefaultRelationList("-"+strDataSetId,"end").size() == 0){
						logger.debug("Do not create externalfile: "
								+ strExternalFileId 
								+ " since it is not referenced by default dataset.");
						continue;
					}
					
					// need to create a new external file here since the file
					// could have changed on disk
					extFileTmp = extFileMap.get(strExternalFileId);
					// Outside exportAll every kept file is rebuilt, so its id and format reflect
					// the current map state.
					CreateNewExternalFile(extFileTmp, strExternalFileId);
					
					// When getAppRef has a UID for the file id, a Teamcenter application reference
					// is added with label and version both set to that UID.
					String strExternalFileUid = mapMgr.getAppRef(strExternalFileId);
					if(strExternalFileUid != null){
						ApplicationRefType applicationRefTmp = new ApplicationRefType();
						applicationRefTmp.setApplication("Teamcenter");
						applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
								strExternalFileUid, strDelimiter));
						applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
								strExternalFileUid, strDelimiter));
						
						extFileTmp.getApplicationRef().add(applicationRefTmp);
						logger.debug("......set uid: " + applicationRefTmp.getVersion() +
								" to ExternalFile id: " + strExternalFileId);
					}
					
				}

				// extFileTmp is the map's object, filled in place by whichever branch ran.
				lstExtFileRefs.add(extFileTmp);

				logger.debug("Add new ExternalFile: " + strExternalFileId);

			}
			return lstExtFileRefs;
		}
		return null;
	}

	/**
	 * Builds a FormType for each updated part,form pair that has form metadata and at least one
	 * attribute value. If any of the four inputs is empty (updated parts, form metadata, attribute
	 * lists, attribute values), the method returns null. The attribute list keyed "part,form"
	 * names the attributes, and each value is read under "part,attribute". For example, pair
	 * "P1,F1" with list "A;B" reads values "P1,A" and "P1,B".
	 */
	public synchronized List<FormType> GetFormRefs() throws Exception {
		MapMgrPlmxml mapMgr = getMapManager();
		String strDelimiter = PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter();
		List<String> lstUpdatedParts = mapMgr.getUpdatedParts();

		Map<String, String> mapFormMetadataMap = mapMgr.getFormMetadataMap();
		Map<String, String> mapFormMetadata;
		Map<String, String> mapAttribList = mapMgr.getAttribList();
		Map<String, String> mapAttributes = mapMgr.getAttributes();

		if (!(lstUpdatedParts.size() == 0 || mapFormMetadataMap.size() == 0) && 
				!(mapAttribList.size() == 0 || mapAttributes.size() == 0)) {
			List<FormType> frmsRet = new ArrayList<FormType>();
			FormType fTmp = new FormType();
			// Entries are expected as "partId,formId", the same shape GetProductRevisionRefs
			// passes to setUpdatedParts.
			for (String strUpdPartDelim : lstUpdatedParts) {
				boolean isAddForm = false;
				// [0]=itemPartId,[1]=formId
				if (mapFormMetadataMap.containsKey(strUpdPartDelim)) {
					// The form metadata map is keyed by the whole pair string, so the lookup uses
					// "P1,F1" as one key.
					mapFormMetadata = mapMgr.ParsePartMetadata(mapFormMetadataMap.get(strUpdPartDelim));
					if (mapFormMetadata.containsKey("id")) {
						fTmp.setId(mapMgr.RemoveEnclosingDelimiter(
								mapFormMetadata.get("id"), strDelimiter));
					}
					if (mapFormMetadata.containsKey("name")) {
						fTmp.setName(mapMgr.RemoveEnclosingDelimiter(
								mapFormMetadata.get("name"), strDelimiter));
					}
					ApplicationRefType applicationRefTmp = new ApplicationRefType();
					if (mapFormMetadata.containsKey("application")) {
						applicationRefTmp.setApplication(mapMgr.RemoveEnclosingDelimiter(
								mapFormMetadata.get("application"), strDelimiter));
					}
					if (mapFormMetadata.containsKey("label")) {
						applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
								mapFormMetadata.get("label"), strDelimiter));
					}
					if (mapFormMetadata.containsKey("version")) {
						applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
								mapFormMetadata.get("version"), strDelimiter));
					}

					// The form id used in the attribute keys is the delimiter-stripped id from the
					// metadata, not the second field of the pair. The part id is taken only when
					// splitting on commas gives exactly two fields, so "P1" or "P1,F1,X" leaves it
					// null and the pair is skipped below.
					String strFormId = fTmp.getId();
					String strPartId = null;
					if (strUpdPartDelim.split(",").length == 2) {
						strPartId = strUpdPartDelim.split(",")[0];
					}

					// One UserDataType of type FormAttributes, with id formId plus "_FormAttr",
					// collects every attribute value of this form.
					UserDataType udAttrs = new UserDataType();
					udAttrs.setType("FormAttributes");
					udAttrs.setId(strFormId + "_FormAttr");

					JAXBElement<UserDataType> jaxbElmt = null;
					// Counts list attributes within this form so each list gets its own id: the
					// first is F1_FormAttr_1, the second F1_FormAttr_2.
					int iListCntr = 0;
					if (strPartId == null
							|| !mapAttribList.containsKey(strPartId + ","
									+ strFormId)) {
						// goto next part-form combination in the UpdatedParts
						// list
						continue;
					}

					// strPartId != null if we reach this point
					String[] arrAttribs = mapAttribList.get(
							strPartId + "," + strFormId).split(";");

					for (String strAttribNm : arrAttribs) {
						boolean isListAttrib = false;
						// The attribute type comes from the configuration. A case-insensitive
						// "List" marks a list attribute and bumps the counter even when no value
						// is later found for it.
						String strAttribType = PLMXMLUDMConfigReader.getInstance()
								.GetPLMXMLFormAttribType(strAttribNm);
						if (strAttribType != null
								&& strAttribType.compareToIgnoreCase("List") == 0) {
							isListAttrib = true;
							iListCntr++;
						}

						UserDataElementType udAttrElmnt = new UserDataElementType();

						// Attributes without a stored value are left out entirely; only a found
						// value marks the form for output.
						if (mapAttributes.containsKey(strPartId + ","
								+ strAttribNm)) {
							String strValue = mapAttributes.get(strPartId
									+ "," + strAttribNm);
							udAttrElmnt.setValue(strValue);
							udAttrElmnt.setTitle(strAttribNm);

							// The value type is derived in two steps: the map manager's attribute
							// type is mapped through the configuration's GetPLMXMLDataType, then
							// fromValue turns that string into the enum. The result is applied
							// only to non-list attributes.
							UserValueDataType attrType = UserValueDataType.fromValue(PLMXMLUDMConfigReader
									.getInstance().GetPLMXMLDataType(
											mapMgr.getAttribType(strAttribNm)));
							if (isListAttrib) {
								String attribDelimiter = PLMXMLUDMConfigReader.GetUdmxmlAttribDelimiter();
								String[] strListVals = null;
								// Without a configured attribute delimiter the whole value becomes
								// one list item. Otherwise String.split treats the delimiter as a
								// regular expression; with ";" the value "a;b" gives items a and
								// b.
								if (attribDelimiter == null) {
									strListVals = new String[] { strValue };
								} else {
									strListVals = strValue
											.split(attribDelimiter);
								}
								UserListElementType udListEle = new UserListElementType();
								UserListDataType udListData = new UserListDataType();
								// Each item gets a fresh UserListElementType after it is added,
								// while the single UserListDataType is shared, so all items land
								// in one list. The element's plain value is blanked because the
								// content now sits in the user list.
								for (String strListVal : strListVals) {
									udListData.setId(strFormId + "_FormAttr_" + iListCntr);
									udListData.setType(UserValueDataType.fromValue("list"));
									udListEle.setValue(strListVal);

									udListData.getItem().add(udListEle);
									udAttrElmnt.setUserList(udListData);
									udAttrElmnt.setValue("");
									udListEle = new UserListElementType();
								}
							} else {
								udAttrElmnt.setType(attrType);
							}
							udAttrs.getUserValue().add(udAttrElmnt);
							// jaxbElmt is rewrapped for each found attribute, but every wrapper
							// holds the same udAttrs, so the one added below carries all values.
							jaxbElmt = new ObjectFactory().createUserData(udAttrs);
							isAddForm = true;
						}
					}

					// A form with no found attribute values is not returned. fTmp is then replaced
					// so the next pair starts from a new object.
					if (isAddForm) {
						fTmp.getAttribute().add(jaxbElmt);
						fTmp.getApplicationRef().add(applicationRefTmp);
						frmsRet.add(fTmp);
					}
					fTmp = new FormType();
				}
			}
			return frmsRet;
		}

		return null;
	}

	/**
	 * Fills each ProductRevisionType in the product revision map in place, then attaches
	 * AssociatedDataSet and AssociatedForm attributes. A revision is returned only when it gets at
	 * least one such reference, and revisions absent from the updated revision map can qualify
	 * only through datasets. Missing metadata for any revision, or a null form map entry, returns
	 * null for the whole call and discards revisions already collected.
	 */
	public synchronized List<ProductRevisionType> GetProductRevisionRefs() {
		MapMgrPlmxml mapMgr = getMapManager();
		List<ProductRevisionType> plmxmlProdRevRefs = new ArrayList<ProductRevisionType>();
		String strDelimiter = PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter();
		Map<String, ProductRevisionType> plmxmlProdRevMap = mapMgr.getProdRevMap();
		if (plmxmlProdRevMap != null) {
			ProductRevisionType prt = new ProductRevisionType();
			Map<String, String> currentReprForOccurrencePartMap = mapMgr.getCurrentReprForOccurrencePartMap();
			for (String strItemPartId : plmxmlProdRevMap.keySet()) {
				prt = plmxmlProdRevMap.get(strItemPartId);
				logger.debug("Getting metadata for: " + strItemPartId);
				Map<String, String> mapPartInfo = mapMgr
						.ParsePartMetadata(mapMgr.getProdRevMetaData(strItemPartId));
				if (mapPartInfo == null) {
					// didnt get any data for this part - error - don't write
					// this part out of the file
					return null;
				}
				if (mapPartInfo.containsKey("id")) {
					prt.setId(mapMgr.RemoveEnclosingDelimiter(mapPartInfo.get("id"), strDelimiter));
					logger.debug("......id: " + prt.getId());
				}
				if (mapPartInfo.containsKey("subType")) {
					prt.setSubType(mapMgr.RemoveEnclosingDelimiter(
							mapPartInfo.get("subType"), strDelimiter));
					logger.debug("......subType: " + prt.getSubType());
				}
				if (mapPartInfo.containsKey("revision")) {
					prt.setRevision(mapMgr.RemoveEnclosingDelimiter(
							mapPartInfo.get("revision"), strDelimiter));
					logger.debug("......revision: " + prt.getRevision());
				}

				ApplicationRefType applicationRefTmp = new ApplicationRefType();
				if (mapPartInfo.containsKey("application")) {
					applicationRefTmp.setApplication(mapMgr.RemoveEnclosingDelimiter(
							mapPartInfo.get("application"), strDelimiter));
				}
				if (mapPartInfo.containsKey("label")) {
					applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
							mapPartInfo.get("label"), strDelimiter));
				}
				if (mapPartInfo.containsKey("version")) {
					applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
							mapPartInfo.get("version"), strDelimiter));
				}
				// An application reference is appended to the revision on every call, whether or
				// not any of its three keys were found.
				prt.getApplicationRef().add(applicationRefTmp);
				logger.debug("......set app ref: " + applicationRefTmp.getApplication());

				
				// create dataset refs irrespective of any export mode
				boolean isDataSetRefAdded = false;
				Map<String, DataSetType> plmxmlDataSetMap = mapMgr.getPLMXMLDataSetMap();
				// Every dataset id is tested against this part with the same
				// current-representation and CAD filters as the dataset list. HasReference then
				// decides whether this part points at the dataset.
				if (plmxmlDataSetMap.size() > 0) {
					for (String strDataSetId : plmxmlDataSetMap.keySet()) {

						if (mapMgr.isExportCurrentRep() == true) {
							if (!currentReprForOccurrencePartMap.containsValue(strDataSetId)) {
								continue;
							}
						}

						if (mapMgr.isExportCADReps() == false
								&& mapMgr.getCadTypeDatasetList().contains(strDataSetId)) {
							logger.debug("Do not write reference to associated CAD dataset: "
									+ strDataSetId + " to PLMXML output file.");
							continue;
						}
						if (mapMgr.HasReference(strItemPartId, strDataSetId)) {
							// when a representation type is requested, skip references not in the default relation list
							if (mapMgr.getUdmRepCurrentType() != null && mapMgr.GetRefsFromDefaultRelationList(strItemPartId+"-"+strDataSetId,"start").size() == 0){
								// Here the relation list key joins both ends, part then dataset,
								// as in "P1-D7", and is checked with the argument "start".
								logger.debug("Do not create reference to dataset: "
										+ strItemPartId 
										+ " - " + strDataSetId
										+ " since it is not a \"" + mapMgr.getUdmRepCurrentType() +"\", as it is passed as translator argument.");
								continue;
							}
							
							AssociatedDataSetType assocDset = new AssociatedDataSetType();
							DataSetType dset = plmxmlDataSetMap.get(strDataSetId);
							// Both modes point dataSetRef at "#" plus the dataset's stored id and
							// differ only in the id suffix: D7 gives D7_refdDSet in exportAll and
							// D7_newDSet otherwise.
							if (mapMgr.GetPLMXMLExportMode().compareToIgnoreCase(
									PLMXMLUDMConfigReader.PLMXMLExportModeValues.exportAll.toString()) == 0) {
								String strDsetId = dset.getId();
								assocDset.setDataSetRef("#"+strDsetId);
								assocDset.setId(strDsetId+"_refdDSet");
							} else {
								String strDsetId = dset.getId();
								assocDset.setDataSetRef("#"+strDsetId);
								assocDset.setId(strDsetId+"_newDSet");
							}
							// Attribute value 0 of the dataset is used as the role. Without it the
							// role falls back to IMAN_specification and two errors are logged.
							String strRole = mapMgr.GetDataSetAttributeValue(strDataSetId, 0);
							if(strRole == null){
								strRole = "IMAN_specification";
								logger.error("Cannot figure out \"role\" attribute value of AssociatedDataSet: " + dset.getId());
								logger.error("Setting the value to " + strRole);
							}
							assocDset.setRole(strRole);
							
							logger.debug("......set assoc dataset id: "
									+ assocDset.getId() + "...dataSetRef: "
									+ assocDset.getDataSetRef());
							
							// The association's application reference is looked up under
							// "partId,datasetId", using the id from the dataset's own metadata
							// with delimiters stripped. It is attached only when application,
							// label and version are all present, so a partial entry adds nothing.
							String datasetMetaData = mapMgr.getDatasetMetaData(strDataSetId);
							if(datasetMetaData != null){
								Map<String, String> mapDataset = mapMgr.ParsePartMetadata(datasetMetaData);
								if(mapDataset != null && mapDataset.containsKey("id")){
									Map<String, String> mapDatasetAppRef = 
											mapMgr.ParsePartMetadata(mapMgr.getAppRefAssocDatasetMap(
													strItemPartId + "," +
													mapMgr.RemoveEnclosingDelimiter(mapDataset.get("id"), strDelimiter)));
									if(mapDatasetAppRef != null){
										ApplicationRefType assocDatasetAppRefTmp = new ApplicationRefType();
										boolean isSetAssocDatasetAppRef = true;
										if (mapDatasetAppRef.containsKey("application")) {
											assocDatasetAppRefTmp.setApplication(mapMgr.RemoveEnclosingDelimiter(
													mapDatasetAppRef.get("application"), strDelimiter));
										} else {
											isSetAssocDatasetAppRef = false;
										}
										if (mapDatasetAppRef.containsKey("label")) {
											assocDatasetAppRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
													mapDatasetAppRef.get("label"), strDelimiter));
										} else {
											isSetAssocDatasetAppRef = false;
										}
										if (mapDatasetAppRef.containsKey("version")) {
											assocDatasetAppRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
													mapDatasetAppRef.get("version"), strDelimiter));
										} else {
											isSetAssocDatasetAppRef = false;
										}
										
										if(isSetAssocDatasetAppRef){
											assocDset.getApplicationRef().add(assocDatasetAppRefTmp);
										}
									}
								}
							}
							
							prt.getAttribute().add(new ObjectFactory().createAssociatedDataSet(assocDset));
							logger.debug("Need to create AssociateDataset between id: " + strItemPartId
									+ "...dataSetRef: " + strDataSetId);
							
							isDataSetRefAdded = true;
						}
						// isDataSetRefAdded is never reset inside the dataset loop, so this
						// message appears only for datasets checked before the first reference was
						// added.
						if (!isDataSetRefAdded) {
							logger.debug("Do not create AssociateDataset between id: "
									+ strItemPartId
									+ "...dataSetRef: " + strDataSetId);
						}
					}
				}

				// Revisions not in the updated revision map skip form handling entirely and are
				// kept only if a dataset reference was added.
				if (!mapMgr.getUpdProdRevMap().containsKey(strItemPartId)) {

					if (isDataSetRefAdded) {
						plmxmlProdRevRefs.add(prt);
					}
					continue;
				}
				boolean isFormRefAdded = false;
				List<Map<String, String>> associatedFormMaps = mapMgr
						.ParseAssociatedFormMap(strItemPartId);
				// Each parsed form map yields one AssociatedFormType. A null entry aborts the
				// whole call with null.
				if (associatedFormMaps != null) {
					AssociatedFormType assocForm = new AssociatedFormType();
					for (Map<String, String> mapAssociatedForm : associatedFormMaps) {
						if (mapAssociatedForm == null) {
							return null;
						}
						boolean OutputFormRef = false;
						// formRef wins over attachmentRef when both are present. The part id and
						// the form reference, passed through GenericUtils.RemoveLeadingHash, are
						// registered with setUpdatedParts as "part,form". OutputAssociatedFormRef
						// then decides whether the reference is written.
						if (mapAssociatedForm.containsKey("formRef") || mapAssociatedForm.containsKey("attachmentRef")) {
							if (mapAssociatedForm.containsKey("formRef")) {
								assocForm.setFormRef(mapMgr.RemoveEnclosingDelimiter(
										mapAssociatedForm.get("formRef"), strDelimiter));
							} else {
								assocForm.setFormRef(mapMgr.RemoveEnclosingDelimiter(
										mapAssociatedForm.get("attachmentRef"), strDelimiter));
							}

							mapMgr.setUpdatedParts(strItemPartId +","+GenericUtils.RemoveLeadingHash(assocForm.getFormRef()));
							OutputFormRef = mapMgr.OutputAssociatedFormRef(strItemPartId,GenericUtils.RemoveLeadingHash(assocForm.getFormRef()));
							logger.debug("Output form "+ GenericUtils.RemoveLeadingHash(assocForm.getFormRef()) +"? --> "+OutputFormRef);
						}
						
						// Id and role are copied even when no form reference was found, but such
						// an entry never has OutputFormRef set, so it is not written.
						if (mapAssociatedForm.containsKey("id")) {
							assocForm.setId(mapMgr
									.RemoveEnclosingDelimiter(
											mapAssociatedForm.get("id"),
											strDelimiter));
						}
						if (mapAssociatedForm.containsKey("role")) {
							assocForm.setRole(mapMgr
									.RemoveEnclosingDelimiter(
											mapAssociatedForm.get("role"),
											strDelimiter));
						}

						if(OutputFormRef==true){
							prt.getAttribute().add(new ObjectFactory().createAssociatedForm(assocForm));
							logger.debug("......set assoc form id: " + assocForm.getId() + "...formRef: "+ assocForm.getFormRef());
							logger.debug("Need to create AssociatefForm between id: " + strItemPartId
									+ "...formRef Id: " + assocForm.getId());
							isFormRefAdded = true;
						}
						
						assocForm = new AssociatedFormType();
					}
				}
				// A revision in the updated revision map is kept if either kind of reference was
				// attached.
				if (isDataSetRefAdded || isFormRefAdded) {
					plmxmlProdRevRefs.add(prt);
				}

			}

			return plmxmlProdRevRefs;
		}
		return null;
	}

	/**
	 * This mode contributes no product definition; callers always receive null.
	 */
	public synchronized ProductDefType GetProductDefRef() {
		return null;
	}

	/**
	 * Builds a new ProductType for each product id in the product metadata map that also appears
	 * as a key of the updated revision map. Returns null when the metadata map is null or when any
	 * kept product has no parsable metadata, dropping products already built.
	 */
	public synchronized List<ProductType> GetProductRefs() {
		List<ProductType> plmxmlProdRefs = new ArrayList<ProductType>();
		String strDelimiter = PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter();
		MapMgrPlmxml mapMgr = getMapManager();
		Map<String, String> prodMetaDataMap = mapMgr.getProdMetaDataMap();
		if (prodMetaDataMap != null) {
			for (String strProdId : prodMetaDataMap.keySet()) {
				// only export products that have 1 or more associated prod revs
				// to them
				if (!mapMgr.getUpdProdRevMap().containsKey(strProdId)) {
					continue;
				}
				ProductType prdTypeTmp = new ProductType();
				Map<String, String> mapProdInfo = mapMgr.ParsePartMetadata(mapMgr.getProdMetaData(strProdId));
				if (mapProdInfo == null) {
					// didn't get any data for this part - error - don't write
					// this part out of the file
					return null;
				}
				if (mapProdInfo.containsKey("id")) {
					prdTypeTmp.setId(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("id"), strDelimiter));
					logger.debug("......id: " + prdTypeTmp.getId());
				}
				if (mapProdInfo.containsKey("name")) {
					prdTypeTmp.setName(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("name"), strDelimiter));
					logger.debug("......name: " + prdTypeTmp.getName());
				}
				if (mapProdInfo.containsKey("subType")) {
					prdTypeTmp.setSubType(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("subType"), strDelimiter));
					logger.debug("......subType: " + prdTypeTmp.getSubType());
				}
				if (mapProdInfo.containsKey("productId")) {
					prdTypeTmp.setProductId(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("productId"), strDelimiter));
					logger.debug("......subType: " + prdTypeTmp.getSubType());
				}
				if (mapProdInfo.containsKey("catalogueId")) {
					prdTypeTmp.setCatalogueId(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("catalogueId"), strDelimiter));
					logger.debug("......subType: " + prdTypeTmp.getSubType());
				}
				// accessRefs is added as a single list entry; the stored value is not split into
				// separate references.
				if (mapProdInfo.containsKey("accessRefs")) {
					String strAccessRefsVal = mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("accessRefs"), strDelimiter);
					prdTypeTmp.getAccessRefs().add(strAccessRefsVal);
					logger.debug("......accessRefs: " + strAccessRefsVal);
				}

				ApplicationRefType applicationRefTmp = new ApplicationRefType();
				if (mapProdInfo.containsKey("application")) {
					applicationRefTmp.setApplication(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("application"), strDelimiter));
				}
				if (mapProdInfo.containsKey("label")) {
					applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("label"), strDelimiter));
				}
				if (mapProdInfo.containsKey("version")) {
					applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
							mapProdInfo.get("version"), strDelimiter));
				}
				prdTypeTmp.getApplicationRef().add(applicationRefTmp);
				logger.debug("......set app ref: " + applicationRefTmp.getApplication());

				plmxmlProdRefs.add(prdTypeTmp);
			}

			return plmxmlProdRefs;
		}

		return null;
	}

	/**
	 * This mode contributes no product view; callers always receive null.
	 */
	public synchronized ProductViewType GetProductViewRef() {
		return null;
	}

	/**
	 * Fills each occurrence object from the updated occurrence map in place from its stored
	 * metadata, in sorted key order. Returns null if the map is null or any occurrence lacks
	 * parsable metadata.
	 */
	public synchronized List<OccurrenceType> GetOccurrenceRefs() throws Exception {
		List<OccurrenceType> plmxmlOccurr = new ArrayList<OccurrenceType>();
		String strDelimiter = PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter();
		MapMgrPlmxml mapMgr = getMapManager();
		Map<String, OccurrenceType> plmxmlOccurrMap = mapMgr.getUpdOccurrenceMap();
		if (plmxmlOccurrMap != null) {
			OccurrenceType toTmp = new OccurrenceType();

			// sort the keys of the occurrences and loop in ascending order of
			// key
			Set<String> keys = plmxmlOccurrMap.keySet();
			ArrayList<String> list = new ArrayList<String>(keys);
			// Keys sort as plain strings, so "occ10" comes before "occ2". The output order
			// therefore does not depend on the map's iteration order.
			Collections.sort(list);

			for (String strOccurrenceId : list) {
				toTmp = plmxmlOccurrMap.get(strOccurrenceId);
				logger.debug("Getting metadata for: " + strOccurrenceId);
				Map<String, String> mapOccurrencesInfo = mapMgr
						.ParsePartMetadata(mapMgr.getOccurrenceMetaData(strOccurrenceId));
				if (mapOccurrencesInfo == null) {
					// didnt get any data for this part - error - don't write
					// this part out of the file
					return null;
				}

				if (mapOccurrencesInfo.containsKey("id")) {
					toTmp.setId(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("id"), strDelimiter));
					logger.debug("......id: " + toTmp.getId());
				}
				if (mapOccurrencesInfo.containsKey("name")) {
					toTmp.setName(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("name"), strDelimiter));
					logger.debug("......name: " + toTmp.getName());
				}
				if (mapOccurrencesInfo.containsKey("subType")) {
					toTmp.setSubType(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("subType"), strDelimiter));
					logger.debug("......subType: " + toTmp.getSubType());
				}
				if (mapOccurrencesInfo.containsKey("parentRef")) {
					toTmp.setParentRef(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("parentRef"), strDelimiter));
					logger.debug("......parentRef: " + toTmp.getParentRef());
				}
				if (mapOccurrencesInfo.containsKey("instancedRef")) {
					toTmp.setInstancedRef(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("instancedRef"), strDelimiter));
					logger.debug("......instancedRef: " + toTmp.getInstancedRef());
				}
				if (mapOccurrencesInfo.containsKey("partRef")) {
					toTmp.setPartRef(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("partRef"), strDelimiter));
					logger.debug("......partRef: " + toTmp.getPartRef());
				}
				if (mapOccurrencesInfo.containsKey("productViewRef")) {
					toTmp.setProductViewRef(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("productViewRef"), strDelimiter));
					logger.debug("......productViewRef: " + toTmp.getProductViewRef());
				}
				// instanceRefs and occurrenceRefs are split on StringTokenizer's default
				// whitespace delimiters, so "#a #b" adds two entries; a null value after stripping
				// adds nothing.
				if (mapOccurrencesInfo.containsKey("instanceRefs")) {
					String strInstRefs = mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("instanceRefs"), strDelimiter);
					if (strInstRefs != null) {
						StringTokenizer st = new StringTokenizer(strInstRefs);
						while (st.hasMoreTokens()) {
							toTmp.getInstanceRefs().add(st.nextToken());
						}
					}
					logger.debug("......instanceRefs: "	+ strInstRefs);
				}
				if (mapOccurrencesInfo.containsKey("occurrenceRefs")) {
					String strOccRefs = mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("occurrenceRefs"), strDelimiter);
					if (strOccRefs != null) {
						StringTokenizer st = new StringTokenizer(strOccRefs);
						while (st.hasMoreTokens()) {
							toTmp.getOccurrenceRefs().add(st.nextToken());
						}
					}
					logger.debug("......occurrRefs: " + strOccRefs);
				}

				// One application reference is appended per occurrence even when none of its three
				// keys are present.
				ApplicationRefType applicationRefTmp = new ApplicationRefType();
				if (mapOccurrencesInfo.containsKey("application")) {
					applicationRefTmp.setApplication(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("application"), strDelimiter));
				}
				if (mapOccurrencesInfo.containsKey("label")) {
					applicationRefTmp.setLabel(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("label"), strDelimiter));
				}
				if (mapOccurrencesInfo.containsKey("version")) {
					applicationRefTmp.setVersion(mapMgr.RemoveEnclosingDelimiter(
							mapOccurrencesInfo.get("version"), strDelimiter));
				}
				toTmp.getApplicationRef().add(applicationRefTmp);
				logger.debug("......set app ref: " + applicationRefTmp.getApplication());
				logger.debug("......set label ref: " + applicationRefTmp.getLabel());
				logger.debug("......set version ref: "	+ applicationRefTmp.getVersion());

				plmxmlOccurr.add(toTmp);
			}
			return plmxmlOccurr;
		}
		return null;
	}

	/**
	 * Derives a dataset name as name/revision from the first product revision, in map iteration
	 * order, that references the dataset. Name Bracket and revision B give "Bracket/B", and a name
	 * with no revision gives "Bracket/". It falls back to DataSetName plus the static counter when
	 * the map is null, no revision references the dataset, its metadata does not parse, or both
	 * fields are empty.
	 */
	private synchronized String GetDataSetNameFromProdRev(String strDataSetId) {
		String strDelimiter = PLMXMLUDMConfigReader.GetUdmxmlStoredValueDelimiter();
		MapMgrPlmxml mapMgr = getMapManager();
		Map<String, ProductRevisionType> plmxmlProdRevMap = mapMgr.getProdRevMap();
		if (plmxmlProdRevMap != null) {
			for (String strProdRevId : plmxmlProdRevMap.keySet()) {
				if (mapMgr.HasReference(strProdRevId, strDataSetId)) {
					Map<String, String> mapPartInfo = mapMgr
							.ParsePartMetadata(mapMgr.getProdRevMetaData(strProdRevId));
					if (mapPartInfo == null) {
						// didn't get any data for this part - as a last ditch
						// effort, set to default
						return "DataSetName" + dsetNameCntr++;
					}
					String strDatasetName = "";
					String strDatasetVersion = "";
					if (mapPartInfo.containsKey("name")) {
						strDatasetName = mapMgr.RemoveEnclosingDelimiter(
								mapPartInfo.get("name"), strDelimiter);
					}
					if (mapPartInfo.containsKey("revision")) {
						strDatasetVersion = mapMgr.RemoveEnclosingDelimiter(
								mapPartInfo.get("revision"), strDelimiter);
					}
					if ("".equals(strDatasetName) && "".equals(strDatasetVersion)) {
						// if neither the dataset name nor the revision is available - as
						// a last ditch effort, set to default
						return "DataSetName" + dsetNameCntr++;
					} else {
						return strDatasetName + "/" + strDatasetVersion;
					}

				}
			}
		}
		return "DataSetName" + dsetNameCntr++;
	}

	/**
	 * Rebuilds a dataset in place. Attribute value 1 supplies the type, defaulting to HyperMesh;
	 * the id is the given key; the name comes from GetDataSetNameFromProdRev. Member references
	 * are appended for referenced external files, so entries already on the object stay.
	 */
	private synchronized void CreateNewDataset(DataSetType dataset, String datasetId) {
		MapMgrPlmxml mapMgr = getMapManager();
		String datasetType = mapMgr.GetDataSetAttributeValue(datasetId, 1);
		if (datasetType == null) {
			datasetType = "HyperMesh";
		}

		dataset.setType(datasetType);
		dataset.setId(datasetId);

		String strDatasetName = GetDataSetNameFromProdRev(datasetId);
		logger.debug("New DataSet name: " + strDatasetName);
		// if no dataset name or version is available - the name is the
		// assigned default one
		dataset.setName(strDatasetName);

		Map<String, ExternalFileType> extFileMap = mapMgr.getExtFileMap();
		if (extFileMap.size() > 0) {
			for (String strExternalFileId : extFileMap.keySet()) {
				if (mapMgr.HasReference(datasetId, strExternalFileId)) {
					dataset.getMemberRefs().add("#" + strExternalFileId);
				}
			}
		}
		logger.debug("Add new dataset: " + datasetId);
	}

	/**
	 * Sets only format and id. The format comes from GetExtFileFormat and defaults to "hm" when
	 * that returns null.
	 */
	private synchronized void CreateNewExternalFile(ExternalFileType extFile,
			String externalFileId) {
		MapMgrPlmxml mapMgr = getMapManager();
		String extFileFrmt = mapMgr.GetExtFileFormat(externalFileId);
		if (extFileFrmt == null) {
			extFileFrmt = "hm";
		}

		extFile.setFormat(extFileFrmt);
		extFile.setId(externalFileId);
	}
	
	/**
	 * Checks if dataset "strDataSetId" is associated with at least one part revision
	 * @param strDataSetId
	 * @param isLogPartRevAssociationError whether to log an error when no part revision is found
	 * @return true if any associated part revision is found for this dataset, false if not
	 */
	private synchronized boolean IsDatasetAssociatedWithAnyPartRev(String strDataSetId, boolean isLogPartRevAssociationError)
	{
		MapMgrPlmxml mapMgr = getMapManager();
		Map<String, ProductRevisionType>plmxmlProdRevMap =  mapMgr.getProdRevMap();
		if( plmxmlProdRevMap != null)
		{
			// Stops at the first part revision that references the dataset; a null revision map
			// counts as no association.
			for (String prtKey : plmxmlProdRevMap.keySet())
			{
				if( mapMgr.HasReference(prtKey, strDataSetId) )
					return true;
			}
		}
		// The dataset list passes true so these errors are logged here; the external file list
		// passes false and logs its own messages naming the file.
		if(isLogPartRevAssociationError){
			logger.error("Dataset \"" + strDataSetId + "\" exists in HM but it is not associated with any part revision.");
			logger.error("Even though it leads to a loss of data, the dataset and referenced external files" +
					" will not be output to PLMXML file to preserve PLMXML file integrity.");
		}
		return false;
	}

	/**
	 * No revision rule is produced in this mode; the method always returns null.
	 */
	public RevisionRuleType GetRevisionRuleRef() throws Exception {
		return null;
	}
}
