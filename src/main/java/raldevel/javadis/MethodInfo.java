package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Holds one method_info entry of a class file and prints it as a source-style declaration followed
 * by its decoded attributes.
 */
public class MethodInfo extends FieldInfo
{
	private boolean isCtor = false;
    private String methodName;      // translated method name
    
    CodeAttribute code;             // code attribute, if present
    String[] paramTypes;            // parameter type per local slot
    LocalVariableTable scope;
    boolean isClinit;
    boolean isStatic;
    boolean emptyCode = false;
    
    private ExceptionAttribute exceptions;  // throws

    // Constructors
    MethodInfo(ClassReader reader) throws IOException
    {
        this.reader = reader;

        // Fields are read in class-file order: access flags, name index, descriptor index, then
        // the attribute count and attributes. write() must keep the same order.
        accessFlags = reader.input.readUnsignedShort();
        nameIndex = reader.input.readUnsignedShort();
        descriptorIndex = reader.input.readUnsignedShort();

        // determine if method is static
        isStatic = (accessFlags & 8) != 0;

        methodName = reader.getConstant(nameIndex).toString();
		// "<clinit>" is tested first. A static initializer keeps its raw name, and isCtor stays
		// false.
		if (methodName.indexOf("<clinit>") < 0) {
			isClinit = false;
			if (methodName.indexOf("<init>") >= 0) {
				// A constructor is shown under the class name, as in Java source, so the raw name
				// "<init>" is not kept here.
				methodName = reader.getClassName();
				isCtor = true;
			} else {
				methodName = Descriptors.translate(methodName,false);
				isCtor = false;
			}
		} else {
			isClinit = true;
		}
        
        // create parameter names
        paramTypes = buildParamNames();

        // read attributes list
        attributes = reader.readAttributes(reader.input.readUnsignedShort(),this);

        // now, find the code attribute in the list of attributes
        reader.setCurrentMethod(this);
        code = null;
        if (attributes != null)
        {
            // If more than one code or exceptions attribute is present, the last one wins.
            for (int i = 0; i < attributes.length; i++)
            {
                if (attributes[i] instanceof CodeAttribute)
                    code = (CodeAttribute)attributes[i];
                else if (attributes[i] instanceof ExceptionAttribute)
                    exceptions = (ExceptionAttribute)attributes[i];
            }
        }
        
        // A code attribute with maxLocals of 0 is treated as an empty stub
        if (code != null && code.maxLocals == 0) {
        	emptyCode = true;
        }
        
    }
    
    /**
     * Writes the entry back in the same field order the constructor read it.
     */
    void write(DataOutputStream stream) throws IOException
    {
        stream.writeShort(accessFlags);
        stream.writeShort(nameIndex);
        stream.writeShort(descriptorIndex);

        Chars.writeAttributes(stream,attributes);
    }
    
    /**
     * Dump a class method, this puts the decoded method signature on the current 
     * output line and then dumps the method code.
     */
    public void dumpField() throws IOException
    {
    	// use the local variable table, if any, for the parameter names
        if (code != null) {
            // From here on, variableName() takes names from the local variable table. Before this,
            // it falls back to names built from the type.
            scope = code.getLocalVariableTable();
        }
        
        if (isClinit == false) {
        // Dump a regular method or constructor header
	        if (raldevel.Decompiler.debug && Chars.traceMethods) {
	        	// constructors get their own message
	            if (isCtor) {
	            	reader.debug("    processing Class Constructor");
	            } else {
	            	reader.debug("    processing Method " + methodName);
	            }
	        }
	
	        // process access flags --------------------------------------
	        reader.write(Chars.accessString(accessFlags & java.lang.reflect.Modifier.methodModifiers()));
	
	        // process descriptor and parameters --------------------------------------
	        MethodSignature sig = reader.getType(descriptorIndex);
	
	        // print the return type unless it is a constructor
	        if (isCtor == false)
	        {
	        	// process the full signature of the return type
	            String ret = reader.simplifyName(Descriptors.translate(sig.returnType,true));
	            // Each dotted part is cut to the text after its last '$'. For example, "a.B$C$D"
	            // becomes "a.D". A part that starts with '$' is left as is, since indexOf must be
	            // above 0.
	            StringTokenizer tokenizer = new StringTokenizer(ret,".");
	            String dotret = null;
	            while (tokenizer.hasMoreTokens()) {
	            	String retpart = tokenizer.nextToken();
	            	// handle inner class names, which could be nested further than just one level deep
	            	if (retpart.indexOf("$") > 0) {
	            		retpart = retpart.substring(retpart.lastIndexOf("$")+1);
	            	}
	            	if (dotret == null) {
	            		dotret = retpart;
	            	} else {
	            		dotret = dotret + '.' + retpart;
	            	}
	            }
	            reader.write(dotret + " ");
	        }
	
	        // process the method name
	        String qualifiedMethodName = reader.simplifyName(methodName);
	        // A constructor's name gets the same trimming as the return type, then is translated again.
	        if (isCtor && qualifiedMethodName.indexOf("$") > 0) {
	        	qualifiedMethodName = qualifiedMethodName.substring(qualifiedMethodName.lastIndexOf("$")+1);
	        	qualifiedMethodName = Descriptors.translate(qualifiedMethodName,true);
	        }
	        reader.write(qualifiedMethodName);
	
	        // process the method parameters
	        StringList param = sig.params;
	        if (param != null) {
	        	reader.write("(");
	            // argpos is the local slot of the current parameter. It starts at 0 for static
	            // methods and at 1 otherwise.
	            boolean skipParm = true;
	            int argpos;
	            if (isStatic) {
	            	argpos = 0;
	            } else {
	            	argpos = 1;
	            }
	            // generate the formal parameter list, instance methods reserve slot 0 for this

	            while (param != null)
	            {
	            	// skip the first parameter (the outer this) of a constructor of a non-static, non-anonymous inner class
	                if (skipParm && reader.isInnerClass && !reader.isAnonymousClass && isCtor
	                        && (reader.innerAccessFlags() & java.lang.reflect.Modifier.STATIC) == 0) { 
	                    skipParm = false;
	                    param = param.next;
	                    argpos++;
	                    continue;
	                } else {
	                	skipParm = false;
	                }

	                // the type of the argument is used to determine the proper name
	                String fullPostfixType = reader.simplifyName(param.value);
	                StringTokenizer tokenizer = new StringTokenizer(fullPostfixType,".");
	                String argType = null;
	                // trim the outer class names off nested inner class names, like AA$BC$zzz
	                while (tokenizer.hasMoreTokens()) {
	                	String typename = tokenizer.nextToken();
	                	if (typename.indexOf("$") > 0) {
	                		typename = typename.substring(typename.lastIndexOf("$")+1);
	                	}
	                	if (argType == null) {
	                		argType = typename;
	                	} else {
	                		argType = argType + '.' + typename;
	                	}
	                }
	                
	                // Look up the name of the variable
	                String varname = variableName(param.value,argpos);
	                // A comma is written only between parameters, never after the last one.
	                if (param.next != null) {
	                    reader.write(argType + " " + varname + ", ");
	                } else {
	                	reader.write(argType + " " + varname);
	                }
	                
	                // If the data format is long/double we have to skip one argument
	                // in the method parameter list.
	                if (argType.equals("long") || argType.equals("double")) {
	                    argpos++;
	                }
	
	                param = param.next; 
	                argpos++;      
	            }

	            reader.write(")");
	        } else {
	            reader.write("()");
	        }

        } else {
	        // Dump a Java static initailize method
        	if (reader.isInterface == false && emptyCode == false) {
        		// A static initializer gets a header only outside interfaces and when its code is
        		// not an empty stub. Otherwise nothing is printed for it.
        		reader.write(Chars.NEWLINE+reader.indent+"    static ");
        	}
        }
        
        // Only the first name is written without a leading ", ".
        if (exceptions != null && exceptions.exceptionIndexes != null)
        {
            reader.write(" throws ");
            for (int i = 0; i < exceptions.exceptionIndexes.length; i++)
            {
                if (i == 0)
                    reader.write(reader.simplifyName(reader.resolveClassName(exceptions.exceptionIndexes[i])));
                else
                    reader.write(", " + reader.simplifyName(reader.resolveClassName(exceptions.exceptionIndexes[i])));
            }
        }
        
        // This condition must match the one that writes the closing brace, or the braces will not
        // balance. A method without a body gets ";". A static initializer without a body gets
        // nothing.
        if (code != null && reader.isInterface == false && (isClinit == false || emptyCode == false)) {
        	// the method has code, so open its body with a brace
        	reader.write(Chars.NEWLINE+reader.indent+"    {"+Chars.NEWLINE);
        } else {
            if (isClinit == false)
            	reader.write(";" + Chars.NEWLINE);
        }

        if (attributes != null)
        {
            for (int i = 0; i < attributes.length; i++)
            {
                // the code attribute needs extra pre-formatting
                if (attributes[i] instanceof CodeAttribute)
                {
                    if (Chars.traceAttributes) reader.debug("// code section");
                    // methodIsStatic is a static field of Instruction. It must be set before this
                    // method's code is emitted, and it stays set until the next method changes it.
                    Instruction.methodIsStatic = isStatic;    // tell instruction decoding whether the method is static
                }
                else if (attributes[i] instanceof SourceFileAttribute) {
                	if (Chars.traceAttributes) reader.debug("source");
                }
                else if (attributes[i] instanceof LineNumberAttribute) {
                	if (Chars.traceAttributes) reader.debug("line");
                }
                else if (attributes[i] instanceof ConstantValueAttribute) {
                	if (Chars.traceAttributes) reader.debug("const");
                }
                else if (attributes[i] instanceof ExceptionAttribute) {
                	if (Chars.traceAttributes) reader.debug("// exception");
                	// The throws clause is already printed above, so this attribute is not
                	// emitted.
                	continue;
                }
                else {
                	if (Chars.traceAttributes) reader.debug("unknown");
                }

                // let each attribute emit itself
                try {
                    attributes[i].emit();
                }
                catch (Exception ex) {
                    System.out.println("// WingDis hits " + ex);
                }
            }
       	}

        if (code != null && reader.isInterface == false && (isClinit == false || emptyCode == false)) {
        	// the method had some code, so close its body with a brace
        	reader.write(reader.indent+StructBlock.indent+"}"+Chars.NEWLINE);
        }
    }
    
    // Return the name of every parameter in the method descriptor
    private String[] buildParamNames()
    {
        // The array is indexed by local slot, and the slot after a long or double stays null. For
        // an instance method (long, int), the result is [fullName, "long", null, "int"].
        MethodSignature sig = reader.getType(descriptorIndex);

        // skip static initializer
        if (reader.getConstant(nameIndex).toString().indexOf("<clinit>") >= 0)
            return null;

        if (sig.params == null)
        {
            // With no parameters, a static method gets null and an instance method gets only the
            // entry for slot 0.
            if (isStatic)
                return null;
            else
                return new String[] { reader.fullName };
        }
        else
        {
            // count number of params, adding extra for long/double types
            int numArgs = 0;
            StringList p = sig.params;
            while (p != null)
            {
                // add 1 slot for long and double
                if (p.value.equals("long") || p.value.equals("double"))
                    numArgs++;
                numArgs++;
                p = p.next;
            }
            
            // add 1 more if not static
            if (!isStatic)
            	numArgs++;
            
            String[] names = new String[numArgs];

            int i = 0;
            if (!isStatic)
            	names[i++] = reader.fullName;

            p = sig.params;
            while (p != null)
            {
                names[i++] = reader.simplifyName(p.value);
                if (p.value.equals("long") || p.value.equals("double"))
                    i++;
                p = p.next;
            }
            return names;
        }
    }

    // take the name from the local variable table, adding the index if the name is already taken
    String variableName(String type, int index, LocalVariableTable locals)
    {
        // If the name is among getFieldRefNames(), the slot index is appended. For example,
        // "count" in slot 2 becomes "count2".
        String name = locals.getVarName(index,isStatic,null,false);
        StringList names = reader.getFieldRefNames();
        if (names == null)
            return name;
        else {
            if (names.contains(name))
                name = name + index;
            return name;
        }
    }

    // basically, just strip off package name        
    String variableName(String type, int index)
    {
        if (scope != null)
            return variableName(type,index,scope);

        // Without a table, the name comes from the type, by the rule the method body uses.
        return CodeAttribute.makeLocalName(index, type);
    }

    /**
     * This returns the text at the name index (for example "<init>"), not the type descriptor.
     * toString() uses it.
     */
    public String getDescriptor()
    {
        return reader.getConstant(nameIndex).toString();
    }

    String getRawDescriptor()
    {
        return reader.getUtf8(descriptorIndex);
    }

    String getTypeName()
    {
        return reader.getType(descriptorIndex).returnType;
    }

    int getArgSlots()
    {
        // This counts slots, including slot 0 of instance methods and the extra slot of each long
        // or double.
        if (paramTypes == null)
            return 0;
        else return paramTypes.length;
    }

    public String toString()
    {
        return getDescriptor();
    }
    
    public boolean isConstructor() {
    	return isCtor;
    }
}
