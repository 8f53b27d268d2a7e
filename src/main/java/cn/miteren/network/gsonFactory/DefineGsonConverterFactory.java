/*
 * Retrofit converter factory that hands every non-String type to Gson. It builds a TypeAdapter for
 * the exact declared type and wraps it in the custom request and response converters. Instances
 * come only from the create methods, which reject a null Gson.
 */
package cn.miteren.network.gsonFactory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class DefineGsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static DefineGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static DefineGsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new DefineGsonConverterFactory(gson);
    }

    private DefineGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
//         若需要返回String 则直接返回null
        if (type == String.class) {
            // Returning null tells Retrofit that this factory does not handle the type. A String
            // is then left to the next registered factory, or call setup fails if no factory
            // accepts it.
            return null;
        }
        // getAdapter resolves the full generic type, for example BaseBean<List<CourseListBean>>,
        // so nested body fields are parsed as their real classes.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DefineResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
//         若需要返回String 则直接返回null
        if (type == String.class) {
            return null;
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DefineRequestBodyConverter<>(gson, adapter);
    }

}
