// Stand-in for the Java Simple Plugin Framework (jspf.core), which no registry here serves:
// only the marker interface that the plug-in classes extend.
package net.xeoh.plugins.base;

public interface Plugin {
}
