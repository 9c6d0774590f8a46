/*
 * Gives JavaScript a check of an XML string against the XSD bundled as an app asset. Each call
 * opens the asset, compiles it as an XSD 1.1 schema, then validates the string with external
 * lookups refused. The promise resolves true on success and otherwise rejects with code
 * XML_VALIDATION_ERROR. The message tells whether reading, the schema or the validation, or the
 * factory setup failed.
 */
package at.zenvebex.mapin.nativemodules.XMLValidator;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class XMLValidatorModule extends ReactContextBaseJavaModule {

        private ReactApplicationContext reactContext;
        /**
         * The XSD 1.1 language URI; SchemaFactory.newInstance throws IllegalArgumentException when
         * no available implementation supports it, which the last catch turns into a rejection.
         */
        public static final String XML_SCHEMA_VERSION = "http://www.w3.org/XML/XMLSchema/v1.1";

        public XMLValidatorModule(ReactApplicationContext reactContext) {
            super(reactContext);
            this.reactContext = reactContext;
        }

        @Override
        public String getName() {
            return "XMLValidator";
        }

        @ReactMethod
        public void validateXML(String xmlContent, Promise promise) {
            // try-with-resources closes the asset stream on every path, and a missing asset throws
            // IOException.
            try (InputStream inputStream = reactContext.getAssets().open("ogckml23.xsd")) {
                // The schema is compiled again on every call, since nothing is kept between calls.
                SchemaFactory schemaFactory = SchemaFactory.newInstance(XML_SCHEMA_VERSION);

                Schema schema = schemaFactory.newSchema(new StreamSource(inputStream));
                System.out.println("Schema is used correctly.");

                Validator validator = schema.newValidator();
                // Nothing that the input names is fetched: an external DTD or schema ends the
                // validation, which rejects below.
                validator.setResourceResolver((type, namespaceURI, publicId, systemId, baseURI) -> {
                    throw new IllegalArgumentException("external access refused: " + systemId);
                });
                // Input that is not well formed, or does not conform to the schema, throws
                // SAXException, so the promise rejects with a "Schema error" message.
                validator.validate(new StreamSource(new StringReader(xmlContent)));

                promise.resolve(true);
            } catch (IOException e) {
                e.printStackTrace();
                promise.reject("XML_VALIDATION_ERROR", "IO error: " + e.getMessage());
            } catch (SAXException e) {
                e.printStackTrace();
                promise.reject("XML_VALIDATION_ERROR", "Schema error: " + e.getMessage());
                System.out.println(e.toString());

            } catch (IllegalArgumentException e) {
                // Handle configuration errors
                e.printStackTrace();
                promise.reject("XML_VALIDATION_ERROR", "SchemaFactory configuration error: " + e.getMessage());
            }
        }
}
