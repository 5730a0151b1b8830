package com.lanveto.hwec.udm.interfaces;

import com.lanveto.hwec.plmxml.bindings.DataSetType;
import com.lanveto.hwec.plmxml.bindings.ExternalFileType;
import com.lanveto.hwec.plmxml.bindings.FormType;
import com.lanveto.hwec.plmxml.bindings.OccurrenceType;
import com.lanveto.hwec.plmxml.bindings.ProductDefType;
import com.lanveto.hwec.plmxml.bindings.ProductRevisionType;
import com.lanveto.hwec.plmxml.bindings.ProductType;
import com.lanveto.hwec.plmxml.bindings.ProductViewType;
import com.lanveto.hwec.plmxml.bindings.RevisionRuleType;

import java.util.List;

/**
 * A transfer mode builds the PLMXML entities from the translator's map manager. Each method returns
 * null where it leaves its part of the PLMXML as it is.
 */
public interface ITransferMode {

	List<DataSetType> GetDataSetRefs();

	List<ExternalFileType> GetExternalFileRefs();

	/**
	 * Builds the forms of the parts that GetProductRevisionRefs marked as updated, so it runs after it.
	 */
	List<FormType> GetFormRefs() throws Exception;

	List<ProductRevisionType> GetProductRevisionRefs();

	ProductDefType GetProductDefRef();

	List<ProductType> GetProductRefs();

	ProductViewType GetProductViewRef();

	List<OccurrenceType> GetOccurrenceRefs() throws Exception;

	RevisionRuleType GetRevisionRuleRef() throws Exception;
}
