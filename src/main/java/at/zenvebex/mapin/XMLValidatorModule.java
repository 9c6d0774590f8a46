/*
 * Validates an XML string from JavaScript against the KML schema bundled in the app assets, using
 * an XML Schema 1.1 factory. The promise resolves true on success. On failure it rejects with
 * XML_VALIDATION_ERROR, and the message prefix tells I/O, schema or validation, and factory
 * configuration failures apart. The schema is read and compiled again on every call.
 */
package at.zenvebex.mapin;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class XMLValidatorModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    /**
     * If the platform has no implementation for this schema language, newInstance throws
     * IllegalArgumentException, which is caught at the end of validateXML.
     */
    public static final String XML_SCHEMA_VERSION = "http://www.w3.org/XML/XMLSchema/v1.1";

    public XMLValidatorModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void validateXML(String xml, Promise promise) {
        // try-with-resources closes the asset stream once the schema is compiled, on both success
        // and error paths.
        try (InputStream assetInputStream = reactContext.getAssets().open("ogckml23.xsd")) {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XML_SCHEMA_VERSION);
            Schema schema = schemaFactory.newSchema(new StreamSource(assetInputStream));
            System.out.println("Schema is used correctly.");
            javax.xml.validation.Validator validator = schema.newValidator();
            // Restricts the protocols the validator may use to fetch external DTDs and schemas
            // named by the document.
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            validator.validate(new StreamSource(new StringReader(xml)));
            promise.resolve(true);
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("XML_VALIDATION_ERROR", "IO error: " + e.getMessage());
        } catch (SAXException e) {
            e.printStackTrace();
            promise.reject("XML_VALIDATION_ERROR", "Schema error: " + e.getMessage());
            System.out.println(e.toString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            promise.reject("XML_VALIDATION_ERROR", "SchemaFactory configuration error: " + e.getMessage());
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "XMLValidator";
    }
}
