/*
 * Runs the translator on the sample files and checks what it builds and writes. Each in-memory
 * test unmarshals the sample target, lets a callback change its export settings, and calls postOp
 * with the source and target models; it then calls the transfer mode's Get methods. The file tests
 * call the File and URL overloads of postOp, update and validate on copies of the samples, and
 * check both the files written and the errors and warnings that the handler collects.
 */
package com.lanveto.hwec.udm.fdtrmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanveto.hwec.common.PDMConnErrorHandler;
import com.lanveto.hwec.plmxml.bindings.AssociatedDataSetType;
import com.lanveto.hwec.plmxml.bindings.AssociatedFormType;
import com.lanveto.hwec.plmxml.bindings.DataSetType;
import com.lanveto.hwec.plmxml.bindings.EntityType;
import com.lanveto.hwec.plmxml.bindings.FormType;
import com.lanveto.hwec.plmxml.bindings.PLMXMLType;
import com.lanveto.hwec.plmxml.bindings.ProductRevisionType;
import com.lanveto.hwec.plmxml.bindings.UserDataElementType;
import com.lanveto.hwec.plmxml.bindings.UserDataType;
import com.lanveto.hwec.plmxml.bindings.UserValueDataType;
import com.lanveto.udm.schema.udm2.UDMCType;
import com.lanveto.udm.schema.udm2.UdmFormType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the translator on the sample UDM and PLMXML of the README example: source.udm.xml holds the stored
 * metadata, target.udm.xml the model with a CAD representation D2 and a representation D3 that no part
 * references.
 */
public class FrdTransferModeTest {

	/**
	 * The path is resolved against the working directory, so the tests expect to run from the
	 * module directory, where ../example holds the same samples that Example uses.
	 */
	private static final Path SAMPLES = Path.of("..", "example");

	/**
	 * JUnit creates a fresh directory for each test. The file tests copy the samples into it
	 * because postOp and update overwrite the very files they read.
	 */
	@TempDir
	Path dir;

	/**
	 * Maps the sample source onto the sample target, with the given translator arguments, and loads it.
	 */
	private static FrdTransferMode Load(Consumer<UDMCType> arguments) {
		// The callback changes the target before postOp, so the export settings that a test sets
		// are in place when the model is loaded.
		UDMCType target = JAXB.unmarshal(SAMPLES.resolve("target.udm.xml").toFile(), UDMCType.class);
		arguments.accept(target);
		FrdTransferMode translator = new FrdTransferMode();
		translator.postOp(JAXB.unmarshal(SAMPLES.resolve("source.udm.xml").toFile(), UDMCType.class), target);
		return translator;
	}

	/**
	 * Keeps the entities' order, so each assertion checks both which entities are built and in
	 * what order.
	 */
	private static List<String> Ids(List<? extends EntityType> entities) {
		List<String> ids = new ArrayList<String>();
		for (EntityType entity : entities) {
			ids.add(entity.getId());
		}
		return ids;
	}

	/**
	 * Unwraps the JAXBElement values, which the tests then cast by position to the associated
	 * dataset or form type.
	 */
	private static List<Object> Attributes(ProductRevisionType prodRev) {
		List<Object> attributes = new ArrayList<Object>();
		for (JAXBElement<?> attribute : prodRev.getAttribute()) {
			attributes.add(attribute.getValue());
		}
		return attributes;
	}

	@Test
	public void buildsTheEntitiesOfTheLoadedModel() throws Exception {
		FrdTransferMode translator = Load(udm -> { });

		List<DataSetType> dataSets = translator.GetDataSetRefs();
		// D1 alone is expected here. The CAD representation D2 is left out while exportCADReps is
		// unset.
		assertEquals(List.of("D1"), Ids(dataSets));
		assertEquals("Bracket mesh", dataSets.get(0).getName());
		assertEquals(List.of("#EF1"), dataSets.get(0).getMemberRefs());
		assertEquals("uD1", dataSets.get(0).getApplicationRef().get(0).getLabel());
		assertEquals("uEF1", translator.GetExternalFileRefs().get(0).getApplicationRef().get(0).getVersion());

		ProductRevisionType prodRev = translator.GetProductRevisionRefs().get(0);
		assertEquals("A", prodRev.getRevision());
		// In this mode the associated dataset comes first among the attributes, then the
		// associated form. The dataset's id ends in _refdDSet and its uid goes into the label.
		AssociatedDataSetType assocDataSet = (AssociatedDataSetType) Attributes(prodRev).get(0);
		assertEquals("#D1", assocDataSet.getDataSetRef());
		assertEquals("D1_refdDSet", assocDataSet.getId());
		assertEquals("IMAN_specification", assocDataSet.getRole());
		assertEquals("uAD1", assocDataSet.getApplicationRef().get(0).getLabel());
		assertEquals("#F1", ((AssociatedFormType) Attributes(prodRev).get(1)).getFormRef());

		// The form's single attribute holds the user data. Mass is expected as a REAL value, and
		// materials as a user list whose id joins the form id with the attribute's index, 1 here.
		UserDataType formAttributes = (UserDataType) translator.GetFormRefs().get(0).getAttribute().get(0).getValue();
		UserDataElementType mass = formAttributes.getUserValue().get(0);
		assertEquals(UserValueDataType.REAL, mass.getType());
		assertEquals("1.25", mass.getValue());
		UserDataElementType materials = formAttributes.getUserValue().get(1);
		assertEquals("F1_FormAttr_1", materials.getUserList().getId());
		assertEquals("zinc", materials.getUserList().getItem().get(1).getValue());

		assertEquals("000123", translator.GetProductRefs().get(0).getProductId());
		assertEquals(List.of("I1", "I2"), translator.GetOccurrenceRefs().get(0).getInstanceRefs());
	}

	@Test
	public void aFormWithoutStoredValuesIsLeftOutAndAddsNothingToTheNext() throws Exception {
		FrdTransferMode translator = Load(udm -> {
			UdmFormType form = new UdmFormType();
			form.setId("F0");
			form.setMetadata("id='F0' name='Spare'");
			form.setAssociation("formRef='#F0' id='AF0' role='IMAN_master_form'");
			form.setAttributes("color");
			udm.getPart().get(0).getForm().add(0, form);
		});
		// This call has to come before GetFormRefs, since it marks the parts whose forms are to be
		// built. Without it, no form would be built.
		translator.GetProductRevisionRefs();

		List<FormType> forms = translator.GetFormRefs();
		// F0 is inserted ahead of F1 and has no stored values, so it is left out. F1 keeps exactly
		// one attribute, which shows that nothing from F0 is carried into it.
		assertEquals(List.of("F1"), Ids(forms));
		assertEquals(1, forms.get(0).getAttribute().size());
	}

	@Test
	public void otherExportModeCreatesNewDataSetsAndFiles() {
		// Any mode other than exportAll creates new entities.
		FrdTransferMode translator = Load(udm -> udm.setExportMode("exportNew"));

		DataSetType dataSet = translator.GetDataSetRefs().get(0);
		assertEquals("Bracket/A", dataSet.getName());
		assertEquals("FEModel", dataSet.getType());
		// The same uid, uD1, that exportAll puts in the label goes into the version here, and the
		// associated dataset id ends in _newDSet instead of _refdDSet.
		assertEquals("uD1", dataSet.getApplicationRef().get(0).getVersion());
		assertEquals("hm", translator.GetExternalFileRefs().get(0).getFormat());
		assertEquals("D1_newDSet", ((AssociatedDataSetType) Attributes(translator.GetProductRevisionRefs().get(0)).get(0)).getId());
	}

	@Test
	public void cadRepresentationsOnlyWhenAskedAndNeverUnreferencedOnes() {
		FrdTransferMode translator = Load(udm -> udm.setExportCADReps(true));

		// With exportCADReps, D2 and its file EF2 are built as well. D3 is still missing.
		assertEquals(List.of("D1", "D2"), Ids(translator.GetDataSetRefs()));
		assertEquals(List.of("EF1", "EF2"), Ids(translator.GetExternalFileRefs()));
		// the associated datasets D1 and D2, and the associated form
		assertEquals(3, Attributes(translator.GetProductRevisionRefs().get(0)).size());
	}

	@Test
	public void currentRepresentationOnly() {
		FrdTransferMode translator = Load(udm -> {
			udm.setExportCADReps(true);
			udm.setExportCurrentRep(true);
		});

		// With exportCurrentRep added, the CAD-inclusive set shrinks back to D1 and its file EF1.
		assertEquals(List.of("D1"), Ids(translator.GetDataSetRefs()));
		assertEquals(List.of("EF1"), Ids(translator.GetExternalFileRefs()));
	}

	@Test
	public void askedRepresentationTypeOnly() {
		FrdTransferMode translator = Load(udm -> {
			udm.setExportCADReps(true);
			udm.setRepType("CAD");
		});

		// Load lists only the part references whose representation type equals repType, here just
		// the one to D2. So D2 is the only dataset built, and it is the product revision's first
		// associated dataset.
		assertEquals(List.of("D2"), Ids(translator.GetDataSetRefs()));
		assertEquals(List.of("EF2"), Ids(translator.GetExternalFileRefs()));
		assertEquals("#D2", ((AssociatedDataSetType) Attributes(translator.GetProductRevisionRefs().get(0)).get(0)).getDataSetRef());
	}

	@Test
	public void postOpWritesTheSourceMetadataIntoTheTargetAndLoadsIt() throws Exception {
		File source = Files.copy(SAMPLES.resolve("source.udm.xml"), dir.resolve("source.udm.xml")).toFile();
		File target = Files.copy(SAMPLES.resolve("target.udm.xml"), dir.resolve("target.udm.xml")).toFile();
		FrdTransferMode translator = new FrdTransferMode();

		// The File overload reads both files, loads the target and writes it back.
		PDMConnErrorHandler errorHandler = translator.postOp(source, target);

		assertEquals(List.of(), errorHandler.getErrors());
		UDMCType written = JAXB.unmarshal(target, UDMCType.class);
		// The target's part and representations now carry the source's metadata and uids.
		assertTrue(written.getPart().get(0).getMetadata().contains("name='Bracket'"));
		assertEquals("uD1", written.getRepresentation().get(0).getUid());
		assertEquals("uD2", written.getRepresentation().get(1).getUid());
		// The map manager holds all three representations, D3 included. The export settings filter
		// only when the entities are built.
		assertEquals(List.of("D1", "D2", "D3"), List.copyOf(translator.getMapManager().getPLMXMLDataSetMap().keySet()));
	}

	@Test
	public void postOpOfAMissingSourceIsAnError() throws Exception {
		File target = Files.copy(SAMPLES.resolve("target.udm.xml"), dir.resolve("target.udm.xml")).toFile();

		// Reading the missing source fails before anything is written. The handler gets one error,
		// and the target keeps its sample content byte for byte.
		PDMConnErrorHandler errorHandler = new FrdTransferMode().postOp(dir.resolve("missing.udm.xml").toFile(), target);

		assertEquals(1, errorHandler.getErrors().size());
		assertEquals(Files.readString(SAMPLES.resolve("target.udm.xml")), Files.readString(target.toPath()));
	}

	@Test
	public void updateWritesTheModelIntoAPlmxmlThatValidates() throws Exception {
		File plmxml = Files.copy(SAMPLES.resolve("sample.plmxml"), dir.resolve("sample.plmxml")).toFile();
		FrdTransferMode translator = Load(udm -> { });
		PDMConnErrorHandler errorHandler = new PDMConnErrorHandler();

		translator.update(plmxml, errorHandler);
		// This goes through the URL overload, on the file that update has just rewritten. A clean
		// run leaves no errors and no warnings.
		translator.validate(plmxml.toURI().toURL(), errorHandler);

		assertEquals(List.of(), errorHandler.getErrors());
		assertEquals(List.of(), errorHandler.getWarnings());
		PLMXMLType written = JAXB.unmarshal(plmxml, PLMXMLType.class);
		assertEquals(List.of("D1"), Ids(written.getDataSet()));
		assertEquals("Bracket mesh", written.getDataSet().get(0).getName());
		assertEquals(List.of("EF1"), Ids(written.getExternalFile()));
		assertEquals(List.of("P1"), Ids(written.getProductRevision()));
		assertEquals(List.of("F1"), Ids(written.getForm()));
		assertEquals(List.of("PR1"), Ids(written.getProduct()));
		assertEquals(List.of("O1"), Ids(written.getOccurrence()));
	}

	@Test
	public void validateReportsASchemaFaultOrAMalformedFileOnce() throws Exception {
		// The loop checks a well-formed document that breaks the schema and an unterminated one
		// that cannot be parsed. Each must give exactly one error. For the unterminated one, the
		// fatal error reaches the handler only once, not again as a failure of the validation.
		for (String content : List.of("<PLMXML xmlns=\"http://www.plmxml.org/Schemas/PLMXMLSchema\"><Part/></PLMXML>", "<PLMXML")) {
			File plmxml = Files.writeString(dir.resolve("fault.plmxml"), content).toFile();
			PDMConnErrorHandler errorHandler = new PDMConnErrorHandler();

			new FrdTransferMode().validate(plmxml, errorHandler);

			assertEquals(1, errorHandler.getErrors().size(), content);
		}
	}
}
