/*
 * Gson factory that wraps the default adapter for ResultValueObject, so a JSON string where an
 * object is expected reads as null instead of failing. For example, "result": "none" gives null,
 * while "result": {...} is parsed as usual. Writing is passed through unchanged. create returns
 * null for every other type, which makes Gson try its next factory.
 */
package com.quatenix.office.urlshare;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ResultValueObjectAdapterFactory implements TypeAdapterFactory{
    public class ResultValueObjectAdapter extends TypeAdapter<ResultValueObject> {

        protected TypeAdapter<ResultValueObject> defaultAdapter;

        public ResultValueObjectAdapter(TypeAdapter<ResultValueObject> defaultAdapter) {
        this.defaultAdapter = defaultAdapter;
        }
        @Override
        public void write(JsonWriter out, ResultValueObject value) throws IOException {
            defaultAdapter.write(out, value);
        }

        @Override
        public ResultValueObject read(JsonReader in) throws IOException {
            ResultValueObject object = null;
            // skipValue consumes the string so the reader moves past it; without it the enclosing
            // object's parsing would meet the unread token.
            if (in.peek() == JsonToken.STRING) {
                in.skipValue();
            }else{
                object = defaultAdapter.read(in);
            }
            return object;
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        TypeAdapter<T> adapter = null;
        if(type.getRawType() == ResultValueObject.class){
            // getDelegateAdapter skips this factory, so the default reflective adapter comes back
            // and not another wrapper.
            TypeAdapter<ResultValueObject> defaultAdapter = (TypeAdapter<ResultValueObject>) gson.getDelegateAdapter(this, type);
            adapter = (TypeAdapter<T>) new ResultValueObjectAdapter(defaultAdapter);
        }
        return adapter;
    }

}
