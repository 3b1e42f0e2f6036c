// Stand-in for the judonetworking library, written from this app's callers.
package com.github.belralin.judonetworking.controllers.json.simple;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.belralin.judonetworking.exceptions.ParseException;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;

/**
 * JSON bodies and results through Jackson; unknown properties are ignored.
 */
public class JsonSimpleRestController {

    /**
     * The body is a JSON object of the @Post arguments; with singleFlat, the one argument itself.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface JsonPost {
        boolean singleFlat() default false;
    }

    protected final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public String write(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    /**
     * Void ignores the body; an empty body is null only when allowEmptyResult.
     */
    public Object read(String body, Type type, boolean allowEmptyResult) {
        if (type == Void.class || type == void.class) {
            return null;
        }
        if (body.trim().isEmpty()) {
            if (allowEmptyResult) {
                return null;
            }
            throw new ParseException("Empty result", null);
        }
        try {
            return mapper.readValue(body, mapper.getTypeFactory().constructType(type));
        } catch (IOException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }
}
