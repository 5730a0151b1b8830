import com.lanveto.hwec.common.PDMConnErrorHandler;
import com.lanveto.hwec.udm.fdtrmode.FrdTransferMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The library from start to end, on copies of the sample files beside this one: the post-operation maps
 * the source UDM onto the target UDM and loads it, the PLMXML is updated from it and then validated.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Path dir = Files.createTempDirectory("plmxml-example");
        for (String name : new String[] { "source.udm.xml", "target.udm.xml", "sample.plmxml" }) {
            Files.copy(Path.of("example", name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        File plmxml = dir.resolve("sample.plmxml").toFile();

        FrdTransferMode translator = new FrdTransferMode();
        PDMConnErrorHandler errorHandler = translator.postOp(dir.resolve("source.udm.xml").toFile(),
                dir.resolve("target.udm.xml").toFile());
        translator.update(plmxml, errorHandler);
        translator.validate(plmxml, errorHandler);

        System.out.println(Files.readString(plmxml.toPath()));
        System.out.println("warnings: " + errorHandler.getWarnings() + ", errors: " + errorHandler.getErrors());
    }
}
