package com.privenex.taflib.helpers;

import java.util.List;

public class LangHelper {

    public static String join(String separator, List<String> items) {
        return String.join(separator, items);
    }
}
