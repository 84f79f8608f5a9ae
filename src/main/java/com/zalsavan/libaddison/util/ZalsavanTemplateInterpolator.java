/*
 * Renders Mustache templates against a map of values, using the jmustache library.
 * interpolateRecordTemplate returns one string, while interpolateStandingsTemplate first runs
 * evaluateFunctions, which finds {{ name(params) }} calls, replaces text-producing ones with their
 * values and splits the template at each logo call into text and logo components, then renders
 * each text component with Mustache. currentTemplate holds the partly rewritten template and must
 * be set before evaluateFunctions runs; templatePool keeps compiled templates for the
 * three-argument overload until cleanUp clears it.
 */
package com.zalsavan.libaddison.util;

import android.text.TextUtils;
import android.util.Log;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.Template;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZalsavanTemplateInterpolator {
    private String currentTemplate = "";
    private List<StandingsCellComponent> standingsCellComponents;
    private HashMap<String, Template> templatePool = new HashMap<>();

    private List<StandingsCellComponent> evaluateFunctions(String template, Map<String, Object> object) {

        List<StandingsCellComponent> standingsCellComponents = new ArrayList<>();

        // On an empty template or map no components are returned, so interpolateStandingsTemplate
        // yields an empty list.
        if (LibHelper.isEmpty(template) || LibHelper.isEmpty(object)) {
            return standingsCellComponents;
        }

        // Matches a whole call such as {{ logo(team_id) }}: group 1 is the function name, group 2
        // the arguments made of word characters, spaces and commas.
        Pattern pattern = Pattern.compile("\\{\\{\\s*(\\w+)\\(([\\w\\s,]*)\\)\\s*\\}\\}");

        List<String> functions = new ArrayList<>();
        functions.add("join_space");
        functions.add("join_comma");
        functions.add("logo");
        functions.add("add_symbols");

        Matcher matcher = pattern.matcher(template);

        String mostInnerPattern;
        String paramsString;

        // The matcher scans the template argument, while edits go to currentTemplate; since each
        // call is removed with replaceFirst in the order found, the first remaining copy is the
        // one just matched.
        while (matcher.find()) {
            // Quoted so the matched text is treated literally by split and replaceFirst.
            mostInnerPattern = Pattern.quote(matcher.group());
            int groupCount = matcher.groupCount();
            // Stays empty unless a known function with arguments sets it, so unknown names or
            // empty argument lists are erased from the template.
            String value = "";

            //We should have two groups. Skip it if it's not valid.
            if (groupCount == 2) {
                String functionName = matcher.group(1);

                if (functions.contains(functionName)) {
                    paramsString = matcher.group(2);
                    if (!LibHelper.isEmpty(paramsString)) {
                        //Remove all spaces
                        paramsString = paramsString.replaceAll("\\s", "");
                        // Only the first argument is used, as the key into the map.
                        List<String> params = Arrays.asList(paramsString.split(","));

                        if (params.size() > 0) {
                            String keyId = params.get(0);

                            switch (functionName) {
                                case "join_space":
                                case "join_comma":
                                    if (object.containsKey(keyId)) {
                                        String delim = functionName.equals("join_space") ? " " : ",";
                                        // The value must be Iterable; for example ["a", "b"] gives
                                        // "a b" for join_space and "a,b" for join_comma.
                                        value = TextUtils.join(delim, (Iterable) object.get(keyId));
                                    }
                                    break;
                                case "logo":
                                    //Grab preceding string and add that to the list

                                    //Get current part of the template contained before the logo
                                    //Add that component
                                    String []components = currentTemplate.split(mostInnerPattern);
                                    // Because earlier text and logo calls are removed,
                                    // components[0] is the text since the previous logo. Example:
                                    // "Team {{logo(id)}} {{name}}" yields a text component "Team
                                    // ", then a logo, leaving " {{name}}" for the final component.
                                    if (!LibHelper.isEmpty(components) && !LibHelper.isEmpty(components[0])) {
                                        StandingsCellComponent standingsCellComponent = new StandingsCellComponent();
                                        standingsCellComponent.displayString = components[0];
                                        standingsCellComponents.add(standingsCellComponent);

                                        //Remove this from consideration for future
                                        String temp = Pattern.quote(standingsCellComponent.displayString);
                                        // Drops the text just emitted so the next logo call finds
                                        // only newer text in front of it.
                                        currentTemplate = currentTemplate.replaceFirst(temp, "");
                                    }

                                    //Add logo component
                                    StandingsCellComponent standingsCellComponent =
                                            new StandingsCellComponent();

                                    // With the key missing or null, the logo component keeps an
                                    // empty logoUrl.
                                    if (object.containsKey(keyId) && object.get(keyId) != null) {
                                        standingsCellComponent.logoUrl =
                                                AddisonLibApp.getApp().getLogoUrl(object.get(keyId));
                                    }

                                    standingsCellComponent.isLogo = true;
                                    standingsCellComponents.add(standingsCellComponent);

                                    //Remove substring from consideration
                                    currentTemplate = currentTemplate.replaceFirst(mostInnerPattern, "");
                                    // Skips the shared replacement below, since the logo call was
                                    // already removed.
                                    continue;
                                case "add_symbols":
                                    //Add all symbols for current state in a list
                                    if (object.containsKey(keyId)) {
                                        try {
                                            // The value must be a List; an empty list leaves the
                                            // call replaced by nothing, and a cast failure is
                                            // logged with the same result. Example: ["x", "y"]
                                            // gives " - x y".
                                            if (((List) object.get(keyId)).size() > 0) {
                                                value = " - " + TextUtils.join(" ", (Iterable) object.get(keyId));
                                            }
                                        } catch (Exception e) {
                                            Log.e("::AddisonLib::", "Error with add_symbols: " + e);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

            //Replace the function call with its evaluated value
            currentTemplate = currentTemplate.replaceFirst(mostInnerPattern, Matcher.quoteReplacement(value));
        }

        // Whatever follows the last logo, possibly empty, becomes the final text component and is
        // rendered later.
        StandingsCellComponent standingsCellComponent = new StandingsCellComponent();
        standingsCellComponent.displayString = currentTemplate;
        standingsCellComponents.add(standingsCellComponent);

        return standingsCellComponents;
    }

    public String interpolateRecordTemplate(String template, Map<String, Object> object) {
        try {
            if(!LibHelper.isEmpty(template) && !LibHelper.isEmpty(object)) {
                // HTML escaping is off, and zero or empty strings count as false in sections; any
                // MustacheException is logged and the method returns an empty string.
                Mustache.Compiler compiler = Mustache
                        .compiler()
                        .escapeHTML(false)
                        .zeroIsFalse(true)
                        .emptyStringIsFalse(true);

                return compiler.compile(template).execute(object);
            }
        } catch (MustacheException ex) {
            Log.w("::AddisonLib::",  "ZalsavanTemplateInterpolator exception: " + ex);
        }

        return "";
    }

    public List<StandingsCellComponent> interpolateStandingsTemplate(String template, Map<String, Object> object) {
        // Must precede evaluateFunctions, which rewrites this field in place.
        currentTemplate = template;
        standingsCellComponents = evaluateFunctions(template, object);

        for (StandingsCellComponent component: standingsCellComponents) {
            if (!LibHelper.isEmpty(component.displayString)) {
                try {
                    // Compiled fresh for each component; defaultValue("") renders missing
                    // variables as empty rather than failing.
                    Mustache.Compiler compiler = Mustache
                            .compiler()
                            .escapeHTML(false)
                            .zeroIsFalse(true)
                            .emptyStringIsFalse(true)
                            .defaultValue("");

                    component.displayString = compiler.compile(component.displayString).execute(object);
                } catch (MustacheException ex) {
                    //If there's an issue interpolating for this particular template, don't show it.
                    Log.w("::AddisonLib::",  "ZalsavanTemplateInterpolator exception: " + ex);
                    component.displayString = "";
                }
            }
        }

        return standingsCellComponents;
    }

    public List<StandingsCellComponent> interpolateStandingsTemplate(String template, Map<String, Object> object, String defaultValue) {
        currentTemplate = template;
        standingsCellComponents = evaluateFunctions(template, object);

        for (StandingsCellComponent component: standingsCellComponents) {
            if (!LibHelper.isEmpty(component.displayString)) {
                try {
                   // The pool is keyed by component text alone, so a template compiled with one
                   // defaultValue is reused for the same text in later calls with another, until
                   // cleanUp.
                   Template mTemplate = templatePool.get(component.displayString);
                    if (mTemplate == null) {
                        Mustache.Compiler compiler = Mustache
                                .compiler()
                                .escapeHTML(false)
                                .zeroIsFalse(true)
                                .emptyStringIsFalse(true)
                                .defaultValue(defaultValue);
                        mTemplate = compiler.compile(component.displayString);
                        templatePool.put(component.displayString, mTemplate);
                    }

                    component.displayString = mTemplate.execute(object);
                } catch (MustacheException ex) {
                    //If there's an issue interpolating for this particular template, don't show it.
                    Log.w("::AddisonLib::",  "ZalsavanTemplateInterpolator exception: " + ex);
                    component.displayString = "";
                }
            }
        }

        return standingsCellComponents;
    }

    public void cleanUp() {
        // Drops all cached compiled templates so later calls recompile them with their own
        // defaultValue.
        templatePool.clear();
    }

    /**
     * One piece of a rendered standings cell: either text in displayString, or a logo with isLogo
     * set and its logoUrl, empty when no key value was found.
     */
    public class StandingsCellComponent {
        public String displayString = "";
        public String logoUrl = "";
        public boolean isLogo;

        @Override
        public String toString() {
            return "SCC{" +
                    "ds='" + displayString + '\'' +
                    ", lu='" + logoUrl + '\'' +
                    '}';
        }
    }
}
