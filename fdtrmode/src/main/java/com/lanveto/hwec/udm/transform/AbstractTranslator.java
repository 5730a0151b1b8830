package com.lanveto.hwec.udm.transform;

import com.lanveto.hwec.common.PDMConnErrorHandler;
import com.lanveto.hwec.ext.interfaces.IPlmxml;
import com.lanveto.hwec.ext.interfaces.IUdm;
import com.lanveto.hwec.plmxml.bindings.ObjectFactory;
import com.lanveto.hwec.plmxml.bindings.PLMXMLType;
import com.lanveto.hwec.plmxml.bindings.ProductDefType;
import com.lanveto.hwec.plmxml.bindings.ProductViewType;
import com.lanveto.hwec.plmxml.bindings.RevisionRuleType;
import com.lanveto.hwec.udm.interfaces.ITransferMode;
import com.lanveto.hwec.udm.map.MapMgrPlmxml;
import com.lanveto.udm.schema.udm2.UDMCType;
import com.lanveto.udm.schema.udm2.UdmEntityType;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Base of the translator's transfer modes. The post-operation loads a UDM model into the map manager;
 * update writes into a PLMXML the entities that the transfer mode (the ITransferMode that extends this
 * class) builds from it; validate checks a PLMXML against the PLMXML schema.
 */
public abstract class AbstractTranslator implements IUdm, IPlmxml {

	static Logger logger = LogManager.getLogger("com.lanveto.hwec.udm");

	/** The PLMXML schema that the bindings are generated from, on the class path. */
	private static final String PLMXML_SCHEMA = "/PLMXMLSchema.xsd";

	private final MapMgrPlmxml mapManager = new MapMgrPlmxml();

	private boolean visMockup;

	public MapMgrPlmxml getMapManager() {
		return mapManager;
	}

	/**
	 * @param visMockup - whether a visualization mockup goes with the PLMXML
	 */
	public void setVisMockup(boolean visMockup) {
		this.visMockup = visMockup;
	}

	public void postOp(final UDMCType source, final UDMCType target, final PDMConnErrorHandler errorHandler) {
		TakeMissingMetadata(source.getPart(), target.getPart());
		TakeMissingMetadata(source.getRepresentation(), target.getRepresentation());
		TakeMissingMetadata(source.getFile(), target.getFile());
		TakeMissingMetadata(source.getOccurrence(), target.getOccurrence());
		mapManager.Load(target);
	}

	public PDMConnErrorHandler postOp(final UDMCType source, final UDMCType target) {
		PDMConnErrorHandler errorHandler = new PDMConnErrorHandler();
		postOp(source, target, errorHandler);
		return errorHandler;
	}

	public void postOp(final File source, final File target, final PDMConnErrorHandler errorHandler) {
		try {
			JAXBContext context = JAXBContext.newInstance(UDMCType.class);
			UDMCType targetTop = Read(context, target, UDMCType.class);
			postOp(Read(context, source, UDMCType.class), targetTop, errorHandler);
			Write(context, new com.lanveto.udm.schema.udm2.ObjectFactory().createUDMC(targetTop), target);
		} catch (JAXBException e) {
			ReportError(errorHandler, e);
		}
	}

	public PDMConnErrorHandler postOp(final File source, final File target) {
		PDMConnErrorHandler errorHandler = new PDMConnErrorHandler();
		postOp(source, target, errorHandler);
		return errorHandler;
	}

	/**
	 * Puts each non-null result of the transfer mode in place of the PLMXML's matching content. Product
	 * revisions are built before forms, since forms need the parts that they mark as updated.
	 */
	public void update(final PLMXMLType plmxmlTop, final PDMConnErrorHandler errorHandler) {
		ITransferMode transferMode = (ITransferMode) this;
		try {
			Replace(plmxmlTop.getDataSet(), transferMode.GetDataSetRefs());
			Replace(plmxmlTop.getExternalFile(), transferMode.GetExternalFileRefs());
			Replace(plmxmlTop.getProductRevision(), transferMode.GetProductRevisionRefs());
			Replace(plmxmlTop.getForm(), transferMode.GetFormRefs());
			Replace(plmxmlTop.getProduct(), transferMode.GetProductRefs());
			Replace(plmxmlTop.getOccurrence(), transferMode.GetOccurrenceRefs());
			ProductDefType productDef = transferMode.GetProductDefRef();
			if (productDef != null) {
				plmxmlTop.setProductDef(productDef);
			}
			ProductViewType productView = transferMode.GetProductViewRef();
			if (productView != null) {
				plmxmlTop.setProductView(productView);
			}
			RevisionRuleType revisionRule = transferMode.GetRevisionRuleRef();
			if (revisionRule != null) {
				plmxmlTop.setRevisionRule(revisionRule);
			}
		} catch (Exception e) {
			ReportError(errorHandler, e);
		}
	}

	public void update(final File plmxml, final PDMConnErrorHandler errorHandler) {
		try {
			JAXBContext context = JAXBContext.newInstance(PLMXMLType.class);
			PLMXMLType plmxmlTop = Read(context, plmxml, PLMXMLType.class);
			update(plmxmlTop, errorHandler);
			Write(context, new ObjectFactory().createPLMXML(plmxmlTop), plmxml);
		} catch (JAXBException e) {
			ReportError(errorHandler, e);
		}
	}

	/**
	 * Updates the PLMXML file that the URL names.
	 */
	public void update(final URL plmxml, final PDMConnErrorHandler errorHandler) {
		try {
			update(new File(plmxml.toURI()), errorHandler);
		} catch (URISyntaxException | IllegalArgumentException e) {
			ReportError(errorHandler, e);
		}
	}

	public void validate(final File plmxml, final PDMConnErrorHandler errorHandler) {
		Validate(new StreamSource(plmxml), errorHandler);
	}

	public void validate(final URL plmxml, final PDMConnErrorHandler errorHandler) {
		Validate(new StreamSource(plmxml.toExternalForm()), errorHandler);
	}

	public void validate(final PLMXMLType plmxmlTop, final PDMConnErrorHandler errorHandler) {
		try {
			Validate(new JAXBSource(JAXBContext.newInstance(PLMXMLType.class),
					new ObjectFactory().createPLMXML(plmxmlTop)), errorHandler);
		} catch (JAXBException e) {
			ReportError(errorHandler, e);
		}
	}

	/**
	 * Validates a PLMXML against the PLMXML schema; the handler gets every finding.
	 * @param plmxml - The source of the PLMXML.
	 * @param errorHandler - The errorHandler that gets the findings.
	 */
	private static void Validate(Source plmxml, PDMConnErrorHandler errorHandler) {
		try {
			Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					.newSchema(AbstractTranslator.class.getResource(PLMXML_SCHEMA)).newValidator();
			validator.setErrorHandler(errorHandler);
			validator.validate(plmxml);
		} catch (SAXParseException e) {
			// the handler already holds the fatal error that ended the validation
		} catch (SAXException | IOException e) {
			ReportError(errorHandler, e);
		}
	}

	/**
	 * A target entity without stored metadata or uid takes them from the source entity of the same id.
	 * @param source - The entities of the source UDM.
	 * @param target - The entities of the target UDM, of the same kind.
	 */
	private static void TakeMissingMetadata(List<? extends UdmEntityType> source, List<? extends UdmEntityType> target) {
		Map<String, UdmEntityType> sourceById = new HashMap<String, UdmEntityType>();
		for (UdmEntityType entity : source) {
			sourceById.put(entity.getId(), entity);
		}
		for (UdmEntityType entity : target) {
			UdmEntityType sourceEntity = sourceById.get(entity.getId());
			if (sourceEntity != null && entity.getMetadata() == null) {
				entity.setMetadata(sourceEntity.getMetadata());
			}
			if (sourceEntity != null && entity.getUid() == null) {
				entity.setUid(sourceEntity.getUid());
			}
		}
	}

	/**
	 * @param content - The PLMXML's content.
	 * @param result - The transfer mode's result; null leaves the content as it is.
	 */
	private static <T> void Replace(List<T> content, List<T> result) {
		if (result != null) {
			content.clear();
			content.addAll(result);
		}
	}

	private static <T> T Read(JAXBContext context, File file, Class<T> type) throws JAXBException {
		return context.createUnmarshaller().unmarshal(new StreamSource(file), type).getValue();
	}

	private static void Write(JAXBContext context, JAXBElement<?> top, File file) throws JAXBException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(top, file);
	}

	/**
	 * Hands an exception that ends an operation to the handler as an error.
	 * @param errorHandler - The errorHandler that gets the error.
	 * @param e - The exception.
	 */
	private static void ReportError(PDMConnErrorHandler errorHandler, Exception e) {
		logger.error(e.toString());
		errorHandler.error(new SAXParseException(e.toString(), null, e));
	}
}
