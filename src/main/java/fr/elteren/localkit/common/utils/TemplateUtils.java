package fr.elteren.localkit.common.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import biz.source_code.miniTemplator.MiniTemplator;

import com.selvara.logutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Map;

/**
 * Utilitary class that gathered statics methods for template content generation 
 *
 */
public final class TemplateUtils {

	/**
	 * this method is used to use miniTemplator tool to make dynamic HTML from a template file.
	 * 
	 * @param fromActivity activity from which the utils is called, used to reach the assets
	 * @param path template filename in the assets folder
	 * @param variables miniTemplator variables to instantiate the template
	 * @return the instantiated template, as a String 
	 */
    public static final String getTemplatedContent(Activity fromActivity, String path, Map<String,String> variables) {

        String templatedContent = null;
        try {

            Resources resources = fromActivity.getResources();
            AssetManager assetManager = resources.getAssets();
            // path is relative to the assets folder.
            InputStream inputStream = assetManager.open(path);
            StringWriter writer = new StringWriter();
            
            InputStreamReader streamReader = new java.io.InputStreamReader(inputStream);
			BufferedReader buffer = new java.io.BufferedReader(streamReader);
			
			String line;
			// readLine drops line breaks, so each one is written back after its line before
			// templating.
			while ((line = buffer.readLine()) != null) {
				writer.write(line);
				writer.write('\n');
			}
            String templateSrc = writer.toString(); 
      
            // writer.toString never gives null, so this branch always runs once the file was read.
            if (templateSrc != null){
            	MiniTemplator.TemplateSpecification specification = new MiniTemplator.TemplateSpecification();
            	specification.templateText = templateSrc;
                MiniTemplator template = new MiniTemplator(specification);
                if (template != null) {
                	// Every map entry is set as a template variable, so each key must exist in the
                	// template.
                	for(String key : variables.keySet())
                		template.setVariable(key, variables.get(key));
                	templatedContent = template.generateOutput();
                }
            }
        } catch (IOException e) {
            // On a read error the error is logged and null is returned to the caller.
            Log.e(TemplateUtils.class.getName(), "cannot get template : "+e.getLocalizedMessage());
        }
        return templatedContent;
    }
	
	
}
