/*
 * Converts between objects and JSON text with one shared Jackson ObjectMapper, writing indented
 * output and reading either a single object or a typed list. Every method logs failures and
 * returns null instead of throwing.
 */
package net.selsavan.eisdigital.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class JsonUtil {

    final static String LOG_TAG = "EISDig_JsonUtil";


    public final static ObjectMapper objectMapper = new ObjectMapper();
    public final static ObjectWriter prettyWriter = objectMapper.writer().withDefaultPrettyPrinter();

    public static String objectToJson(Object object) {
        try {
            return prettyWriter.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Exception in converting Object to Json: " + e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Object jsonToObject(String json, Class clazz) {
        try {
            // Empty input returns null without logging; otherwise the text is parsed as UTF-8
            // bytes, and any parse or mapping failure is logged and also gives null, so null alone
            // does not say which case happened.
            if(StringUtility.isEmpty(json)) return null;
                byte[] jsonData = json.getBytes(StandardCharsets.UTF_8);
                return objectMapper.readValue(jsonData, clazz);

        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in converting Json to Object: " + e);
        }
        return null;
    }

    public static List jsonToList(String json, Class clazz) {
        try {
            if(StringUtility.isEmpty(json)) return null;
                byte[] jsonData = json.getBytes(StandardCharsets.UTF_8);
                // Building a List-of-clazz type makes Jackson create a clazz instance for each
                // element; with plain List.class the elements would come back as maps.
                CollectionType listType = TypeFactory.defaultInstance()
                        .constructCollectionType(List.class, clazz);

                return objectMapper.readValue(jsonData, listType);


        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in converting Json to List: " + e);
        }
        return null;
    }
}
