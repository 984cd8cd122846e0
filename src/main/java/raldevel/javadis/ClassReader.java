package raldevel.javadis;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import raldevel.Decompiler;

/** This class represents contents of a class file, and
 *  dumps the class as Java source code.
 *
 */



public class ClassReader implements Opcodes
{
				
	/**
	 * Read from the header and written back unchanged by writeClass; nothing else uses them.
	 */
	private int minorVersion;
	private int majorVersion;
	/**
	 * Pool entries are indexed as in the class file: slot 0 is skipped and a Long or Double entry
	 * takes two slots, as the loops in collectImports and writeConstantPool show.
	 */
	ConstantPool constantPool;
	private int accessFlags;
	/**
	 * Pool index of this class's CONSTANT_Class entry; every name lookup for the class goes
	 * through resolveClassName with it.
	 */
	private int thisClassIndex;
	/**
	 * Zero when the class has no superclass, in which case resolveClassName returns null.
	 */
	private int superClassIndex;
	int[] interfaceIndexes;
	private FieldInfo[] fields;
	private MethodInfo[] methods;
	private RawAttribute[] attributes;
	
	/**
	 * Readers of nested classes, filled by insertInnerClass. It stays null until loadInnerClasses
	 * finds something to load, and writeMethodBodies treats null as "not loaded yet".
	 */
	private Vector innerReaders;
	/**
	 * Names taken from Fieldref pool entries by collectImports, without duplicates.
	 */
	private StringList referencedFieldNames;
	private URL sourceUrl;

	

	String fileName;

	/**
	 * Consumed strictly in class-file order by read_class and readAttributes; reading a section
	 * out of order would misalign every later value.
	 */
	public DataInputStream input;

	/**
	 * The method whose isClinit is set, or null when the class has none.
	 */
	MethodInfo staticInitializer;
	/**
	 * Set by beginClassFile or copied from the enclosing reader. When it is set, writeRaw sends
	 * text here instead of to the buffer or standard output.
	 */
	private DataOutputStream output;
	private Displayable console;

	/**
	 * The method being rendered; isCurrentMethod, isOtherMethod and isCurrentTypeBoolean compare
	 * against it.
	 */
	private MethodInfo currentMethod;
	/**
	 * Stays null for a class in the default package, and addImport, simplifyName and
	 * insertInnerClass test for that.
	 */
	private String packageName;
	
	String simpleName;
	String fullName;
	/**
	 * Set by beginClassFile or beginInnerClass after simplification, and null when the superclass
	 * is Object; isSuperClass depends on it.
	 */
	String superName;
	/**
	 * Sorted list of names to import, built by addImport. A nested reader has its own list
	 * replaced by the enclosing class's list (see read_class(StringList,String)).
	 */
	private StringList importList;
	public boolean isInterface=false;
	/**
	 * Path of the .class, zip or jar file, used to find nested classes; when it is null they are
	 * looked up on the class path instead.
	 */
	private String sourcePath;
	/**
	 * Nested class names found in field types by queueInnerClassName; they are loaded only when
	 * the class has no InnerClasses attribute.
	 */
	private StringList pendingInnerNames;
	private StringList queuedInnerNames;
	private static StringList seenInnerNames=null;
	private static StringList claimedInnerNames=null;
	
	/**
	 * Prefix for this class's lines. A nested reader gets the enclosing indent plus four spaces.
	 */
	public String indent="";
	public boolean isInnerClass=false,isAnonymousClass=false;
	private InnerClassesAttribute innerClassesAttribute;
	private SourceFileAttribute sourceFileAttribute;

	private StringBuffer outputBuffer;
	/**
	 * Holds Strings and nested Vectors, so that a method body or a nested class can be built apart
	 * and then added as one element.
	 */
	Vector outputLines=new Vector(50);
	private String outputFile;
	

	/**
	 * Entries of java.class.path in their given order; null when the property has no entries. It
	 * is used by getJavaHomePath and getToolPath.
	 */
	private static StringList classPathEntriesList;
	static
		{	classPathEntriesList=null;	
			String classPath=System.getProperty("java.class.path");
			StringTokenizer st=new StringTokenizer(classPath,File.pathSeparator);
			while(st.hasMoreTokens())
			  {	if(classPathEntriesList==null)
					classPathEntriesList=new StringList(st.nextToken());
			    else
					classPathEntriesList.add(st.nextToken());
			  }
			
		}

	/**
	 * With no stream, sourcePath becomes the file name (see the next constructor), and read_class
	 * opens the file itself.
	 */
	public ClassReader(String filename)
		{ this(filename,(DataInputStream)null);
		}

	public ClassReader(String filename,URL url) throws java.io.IOException
		{	this.fileName=filename;
			this.input=null;
			this.sourcePath=filename;
			this.indent="";
			Chars.NEWLINE=Decompiler.crlfLineEnds ? "\r\n" : "\n";
			sourceUrl=url; 
		}

	/**
	 * When a stream is given, sourcePath is null, so nested classes are searched on the class path
	 * and not next to the file.
	 */
	public ClassReader(String filename,DataInputStream inStream)
		{	this.fileName=filename;
			this.input=inStream;
			sourcePath=inStream==null ? filename:null;
			this.indent="";
			Chars.NEWLINE=Decompiler.crlfLineEnds ? "\r\n" : "\n";
		}

	public ClassReader(String filename,DataInputStream inStream,String sourcePath)
		{	this.fileName=filename;
			this.input=inStream;
			this.sourcePath=sourcePath;
			this.indent="";
			Chars.NEWLINE=Decompiler.crlfLineEnds ? "\r\n" : "\n";
		}

	/**
	 * Like write, this only appends to outputLines; nothing reaches the output until flush.
	 */
	void writeLine(String s)throws java.io.IOException
		{	write(s+Chars.NEWLINE);
		}

	/**
	 * Targets are tried in a fixed order: output stream, then the buffer, then standard output.
	 * writeBytes keeps only the low byte of each character.
	 */
	void writeRaw(String s) throws java.io.IOException
		{	if(output==null)
			 {	if(outputBuffer==null)
					System.out.print(s);
			 	else
					outputBuffer.append(s);
			}
			else
				output.writeBytes(s);
		}
	/**
	 * The buffer is used only while no output stream is set.
	 */
	public void setOutputBuffer(StringBuffer b)
		{	outputBuffer=b;
		}
	public String getOutput()
		{	if(outputBuffer!=null)
				return outputBuffer.toString();
			else
				return null;
		}

	void write(String s)
		{	outputLines.addElement(s);
		}

	void write(Vector v)
		{	outputLines.addElement(v);
		}

	/**
	 * The result is true unless the last element is a String that, once trimmed, starts with a
	 * brace or with "for ", "while ", "try " or "catch". A nested Vector counts as a statement.
	 * Example: "        }" gives false, and "        x = 1;" gives true.
	 */
	boolean isLastLineStatement()
		{	if(outputLines==null||outputLines.size()==0)
				return false;
			else
			{	int lastIndex=outputLines.size()-1;
				Object lastObj=outputLines.elementAt(lastIndex);
				if(lastObj instanceof String)
				{	String lastLine=((String)lastObj).trim();
					return !(lastLine.startsWith("{")||lastLine.startsWith("}")||lastLine.startsWith("for ")||lastLine.startsWith("while ")||lastLine.startsWith("try ")||lastLine.startsWith("catch"));	
				}
				else
					return true;
			}
		}

	/**
	 * When the last line is a statement, the new line goes in front of it, so a declaration lands
	 * before the statement that uses it. Otherwise the line is appended with the given indent.
	 */
	public void insertLine(String line,String indent)
		{	if(this.isLastLineStatement())
			{	if(outputLines.size()<1)
					write(indent+line); 
				else
				{	Object lastObj=outputLines.elementAt(outputLines.size()-1);
					String insert;
					if(lastObj instanceof String)
					{	String lastLine=(String)lastObj;
						int i;
						for(i=0;i<lastLine.length();++i)
						{	char ch=lastLine.charAt(i);
							if((ch!=' ')&&(ch!='\t'))
								break;
						}	
						String sameIndent=lastLine.substring(0,i);
						// The inserted text starts with a newline and copies the last line's
						// leading blanks. Example: last line "        x = 1;" and line "int y;"
						// give NEWLINE+"        int y;".
						insert=Chars.NEWLINE+sameIndent+line;
					}
					else
						insert=Chars.NEWLINE+indent+line;

					// The element goes at size()-1, which is just before the last element.
					outputLines.insertElementAt(insert,outputLines.size()-1); 	
				}	
			}
			else
				write(indent+line);
		}

	/**
	 * Output goes to the console when one is set, and to standard output otherwise.
	 */
	public void debug(String s)
		{	if(console!=null)
				console.write(s+Chars.NEWLINE);
			else
				System.out.print(s+Chars.NEWLINE);
		}


	/**
	 * Walks the tree depth-first, writing Strings in order and skipping null elements.
	 */
	void flushVector(Vector v) throws java.io.IOException
		{	
			for(int i=0,n=v.size();i<n;++i)
				{	Object o=v.elementAt(i);
					if(o!=null)
					{	if(o instanceof String)
							writeRaw((String)o);
						else
							flushVector((Vector)o);
					}
				}
			// Every vector is emptied after it is written, so a second flush writes nothing again.
			v.removeAllElements();
		}

	/**
	 * The seen buffer collects the right-hand sides of the lines already passed, padded with
	 * spaces. A later line may only declare a field that none of those sides names.
	 */
	boolean isAssignmentOnly(Vector v,StringBuffer seen) throws java.io.IOException
		{	
			for(int i=0,n=v.size();i<n;++i)
				{	Object o=v.elementAt(i);
					if(o!=null)
					{	if(o instanceof String)
						{	String str=(String)o;
							// Only a line declaring a field of this class passes, like
							// "static int[] buf= new int[8];", and blank and comment lines.
							// An empty vector counts as assignment-only.
							int eq=str.indexOf("=");
							String lhs=eq<0 ? "" : str.substring(0,eq).trim();
							// The name is the last word of the left-hand side. Example: "static
							// int[] buf" gives "buf".
							String name=lhs.substring(lhs.lastIndexOf(" ")+1);
							// A field that an earlier line (seen) names without a qualifier would be
							// used before its declaration, which javac rejects as a forward reference.
							int at=name.length()>0 ? seen.indexOf(name) : -1;
							// Matches that sit inside a longer identifier, or just after a dot,
							// are skipped. Example: seen " count+1; " and name "n": the "n" at
							// index 4 follows 'u', so it is skipped. The search then reaches -1.
							// Because seen always starts and ends with a space, at-1 and
							// at+name.length() stay in range.
							while(at>=0&&(Character.isJavaIdentifierPart(seen.charAt(at-1))||seen.charAt(at-1)=='.'||Character.isJavaIdentifierPart(seen.charAt(at+name.length()))))
								at=seen.indexOf(name,at+1);
							// A left-hand side without a space has no type before the name, so it
							// is a plain assignment such as "x= 3;". Lines with no "=" get an
							// empty left-hand side and fail the same way unless they are blank or
							// comments.
							if(str.trim().length()>0&&!str.trim().startsWith("//")
								&&(lhs.indexOf(" ")<0||findField(name)==null||at>=0))
								return false;
							// With no "=", eq is -1 and the whole line is added to seen.
							seen.append(" ").append(str.substring(eq+1)).append(" ");
						}
						else
						{	if(!isAssignmentOnly((Vector)o,seen))
								return false;
						}
					}
				}
			return true;
		}

	void flush() throws java.io.IOException
		{	flushVector(outputLines);
		}

	/**
	 * Searches from the last element backwards, descending into nested vectors. Only the first
	 * matching line found is removed, even when later lines follow it.
	 */
	private boolean removeTrailingReturn(Vector v)
		{	if(v==null)
				return false;
			int n=v.size();
			if(n==0)
				return false;
			for(int i=n-1;i>=0;--i)
			{	Object o=v.elementAt(i);
				if(o!=null)
				{	if(o instanceof String)
					{	String s=(String)o;
						// Only a "return;" at the method body's own indentation is matched.
						// Returns at other indentation are kept.
						if(s.startsWith(indent+"        return;"))
						{	v.removeElementAt(i);
							return true;
						}
					}
					else
					{	if(removeTrailingReturn((Vector)o))
							return true;
					}
				}
			}

			return false;
		}

	void removeTrailingReturn()
		{	removeTrailingReturn(outputLines);
		}

	/**
	 * The matching field's declaredByInitializer flag is set, which keeps the field loops from emitting
	 * its declaration. The result is "" when no field matches, or when the field was declared by
	 * an earlier assignment: the assignment then is no declaration, and the static initializer is
	 * printed as a static block.
	 */
	String useFieldType(String name)
		{	for(int i=0;i<fields.length;++i)
				{	if(name.equals(fields[i].getDescriptor()))
					{	if(fields[i].declaredByInitializer)
							return "";
						fields[i].declaredByInitializer=true;
						return simplifyName(fields[i].getDeclaration());
					}
				}
			return "";
		}

	/**
	 * Returns the first field whose getDescriptor() equals name, or null. useFieldType and
	 * isStaticField use the same comparison.
	 */
	FieldInfo findField(String name)
		{	FieldInfo result=null;
			for(int i=0;i<fields.length;++i)
				{	if(name.equals(fields[i].getDescriptor()))
					{	result=fields[i];
						break;
					}
				}
			return result;
		}

	/**
	 * Array suffixes are stripped first. Example: "Outer$Node[][]" becomes "Outer$Node".
	 */
	void queueInnerClassName(String name)
		{	while(name.endsWith("[]"))
				name=name.substring(0,name.length()-2);
			// A name that simpleName begins with, such as this class's own name, is not queued.
			if(simpleName.startsWith(name))
				return;
			// seenInnerNames is static. A name seen by any reader of one top-level class is never
			// queued again by another reader.
			if(seenInnerNames!=null)
			{	if(seenInnerNames.contains(name))
					return;
				seenInnerNames.addIfAbsent(name);
			}
			else
				seenInnerNames=new StringList(name);
			if(pendingInnerNames==null)
				pendingInnerNames=new StringList(name);
			else
				pendingInnerNames.addIfAbsent(name);
		}

	/**
	 * Builds a reader for the named class, parses it with this class's import list and indent, and
	 * adds it to innerReaders. Rendering happens later, in renderClass or renderInnerClass.
	 */
	void insertInnerClass(String name)
		{	ClassReader tmpStream;
			try
			{
				// When a sourcePath is set, inner classes are looked up next to it. Inside a zip
				// or jar they are found by qualified name; otherwise they are read as sibling
				// .class files, next to the URL when the class was read from one.
				if(sourcePath!=null)
				{	if(sourcePath.toLowerCase().endsWith(".zip")||sourcePath.toLowerCase().endsWith(".jar"))
					{	if(packageName==null||name.startsWith(packageName+"."))
							tmpStream=Decompiler.get_class_from_zip(new StringTokenizer(name),true,sourcePath);
						else
							tmpStream=Decompiler.get_class_from_zip(new StringTokenizer(packageName+"."+name),true,sourcePath);
					}
					else
					{	int dotPos=name.lastIndexOf(".");
						if(dotPos>=0)
							name=name.substring(dotPos+1);
						int pos=sourcePath.lastIndexOf(File.separator);
						String pathName;
						if(pos>=0)
							pathName=sourcePath.substring(0,pos)+File.separator+name+".class";
						else
							pathName=name+".class";
						// When the class came from a URL, the nested class is resolved against
						// that URL rather than read from disk.
						tmpStream=sourceUrl==null ? new ClassReader(pathName) : new ClassReader(pathName,
							Decompiler.getProxyInputStream(new URL(sourceUrl,name+".class"),Chars.proxyHost,Chars.proxyPort,pathName));
					}
					// A class that cannot be found leaves a comment line in the output instead of
					// an error.
					if(tmpStream==null)
					{	writeLine("// inner class "+name+" not found" );
						return; 
					}
					// The nested reader shares the console and output stream, so its text ends up
					// in the same place as this class's text.
					tmpStream.sourcePath=sourcePath;
					tmpStream.set_console(console);
					tmpStream.setOutputStream(output);
				}
				else
				{	if(packageName==null||name.startsWith(packageName+"."))
						tmpStream=Decompiler.get_class_from_path(new StringTokenizer(name),true);
					else
						tmpStream=Decompiler.get_class_from_path(new StringTokenizer(packageName+"."+name),true);
					if(tmpStream==null)
					{	writeLine( "// inner class "+name+" not found" );
						return;	
					}
					tmpStream.sourcePath=null;
					tmpStream.set_console( console );
					tmpStream.setOutputStream(output);
				}
				
				tmpStream.read_class(importList,indent);
				innerReaders.addElement(tmpStream);
			}
			catch(java.io.IOException e)
				{	System.out.println("// in insert_inner_class: "+e);
				}
			catch(DisassemblerException b)
				{	System.out.println("// in insert_inner_class: "+b);
				}
		}


	/**
	 * The InnerClasses attribute takes precedence. Names queued from field types are used only
	 * when the attribute is missing.
	 */
	void loadInnerClasses()
		{	
		
			if((pendingInnerNames==null)&&(innerClassesAttribute==null))
				return;
			// Once innerReaders exists, loading counts as done, even if nothing is added to it.
			innerReaders=new Vector(10);

			if(innerClassesAttribute!=null) 
			{		
				
				StringList innerClassNames=null;
				
				if(innerClassesAttribute.entries!=null)
				{	for(int k=0;k<innerClassesAttribute.entries.length;++k)
					{	String name=innerClassesAttribute.entries[k].getInnerName(this);
						// Only classes nested directly in this one are loaded; the pool also names
						// this class, its outer classes and others' nested classes (Map$Entry).
						if(!name.startsWith(fullName+"$")||name.indexOf('$',fullName.length()+1)>=0)
							continue;
						// claimedInnerNames is static. An inner class claimed by one reader of a
						// top-level class is never loaded again by another.
						if(claimedInnerNames!=null)
						{	if(claimedInnerNames.contains(name))
								continue;
						}
						if(claimedInnerNames==null)
							claimedInnerNames=new StringList(name);
						else
							claimedInnerNames.addIfAbsent(name);
						if(innerClassNames==null)
							innerClassNames=new StringList(name);
						else
							innerClassNames.add(name);
					}
					// Names are collected first and then loaded in attribute order.
					for(StringList sl=innerClassNames;sl!=null;sl=sl.next)
						insertInnerClass(sl.value);
				}
			}
			else
			if(pendingInnerNames!=null)
			{	for(StringList sl=pendingInnerNames;sl!=null;sl=sl.next)
				{		insertInnerClass(sl.value);
				}
			}	
		}

	/**
	 * Entry point for a top-level class. When dumpCode is false, the class and its nested classes
	 * are parsed but nothing is rendered.
	 */
	public void read_class(boolean dumpCode) throws java.io.IOException,DisassemblerException 
		{ int i;
		  	// Each top-level class starts with no names claimed.
		  	seenInnerNames=claimedInnerNames=null;

		  	if(sourceUrl!=null)
		  	{

				// getProxyInputStream may return null. When it does, the local file of that name
				// is read instead, provided it exists.
				input=Decompiler.getProxyInputStream(sourceUrl,Chars.proxyHost,Chars.proxyPort,
						fileName);
				// getProxyInputStream has printed why the URL failed; stop unless a local file has that name.
				if(input==null&&!(new File(fileName)).exists())
					return;
		  	}
	
			if(input==null)
			{	if(!(new File(fileName)).exists())
				  throw new FileNotFoundException(fileName);
				
				input=new DataInputStream(new FileInputStream(fileName));

			}

			// Every class file starts with this magic number, and anything else is rejected before
			// more is read.
			if(input.readInt() !=0xCAFEBABE)
			{	input.close();
				throw new DisassemblerException(fileName);
			}
			  
		  	minorVersion=input.readUnsignedShort();
		  	majorVersion=input.readUnsignedShort();
		  	
		  	// The pool has to be read before any name is resolved, because resolveClassName at 480
		  	// looks entries up in it.
		  	this.constantPool = new ConstantPool(this,input);
		  	this.accessFlags = input.readUnsignedShort();
		  	this.thisClassIndex = input.readUnsignedShort();
		  	fullName=resolveClassName(thisClassIndex);
		  	// Example: "p.q.Outer" gives packageName "p.q" and simpleName "Outer". With no dot,
		  	// packageName stays null.
		  	int dotPos=fullName.lastIndexOf(".");
		  	if(dotPos>=0)
			 {	packageName=fullName.substring(0,dotPos);
				simpleName=fullName.substring(dotPos+1);
			 }
			else
				simpleName=fullName;

		  	// A "$" after the first character marks an inner class. If the text after the last
		  	// "$" is digits only, the class counts as anonymous: "Outer$1" and "Outer$Node$1" are
		  	// anonymous, "Outer$Node" and a local class (digits and then a name) are not.
		  	if(simpleName.indexOf("$")>0)
			{	isInnerClass=true;
				if(Descriptors.isAnonymous(simpleName))
					isAnonymousClass=true;
			}
		  	if(Decompiler.trace)
				debug("before reading super");
		  	this.superClassIndex = input.readUnsignedShort();
		  	int nInterfaces = input.readUnsignedShort();
		  	
		  	interfaceIndexes=new int[nInterfaces];
		  	for(i=0;i<nInterfaces;++i)
		     interfaceIndexes[i]=input.readUnsignedShort();
		
		  	if(Decompiler.trace)
				debug("before reading fields");
		  	
		  	int n = input.readUnsignedShort();
		  	fields=new FieldInfo[n];
		  	// A field that throws leaves its slot null; the error is printed and reading continues
		  	// with the next field.
		  	for(i=0;i<n;++i)
		     try
		     	{fields[i]=new FieldInfo(this);
				}
			catch(Exception e)
				{	System.out.println("// in reading fields: "+e);
				}

			// Runs after the fields are read, because it adds each field's type as well as the
			// types named by pool references.
			collectImports();	
			if(Decompiler.trace)
				debug("after reading fields");
		  	isInterface=(accessFlags&ACC_INTERFACE)!=0;
		  
		  	//read methods
		  	int nMethods=input.readUnsignedShort();
		  	methods=new MethodInfo[nMethods];
			staticInitializer=null;
		  	for(i=0;i<nMethods;++i)
		  	{	methods[i]=new MethodInfo(this); 
			
				if(methods[i].isClinit)
					staticInitializer=methods[i];	
			}

		  	//read class level attributes
		  	int nAttributes = input.readUnsignedShort();
		
		  	// An IOException while reading the class attributes, such as from a truncated file, is
		  	// swallowed, so the class is still rendered without them.
		  	try
		  	{	attributes=this.readAttributes(nAttributes,null);
			}
			catch(IOException e)
			{	;
			}
		 	
			
		  	
		  	input.close();

		  	// The static initializer is rendered before the header. The fields it declares get
		  	// declaredByInitializer set, as useFieldType does, and the field loop at 581 must see
		  	// those flags.
		  	if(dumpCode&&(staticInitializer!=null))
			{	loadInnerClasses();	// an anonymous class may be created in a field's value
				currentMethod=staticInitializer;
				Chars.setEmitLocals(false);
				
				currentMethod.dumpField();
			 	removeTrailingReturn();
        	 
        	 	// The static initializer may be marked empty while its output holds a line that
        	 	// declares no field of this class, or one that an earlier line uses (see
        	 	// isAssignmentOnly). In that case it is dumped again with emptyCode false, and every
        	 	// field's declaredByInitializer flag is cleared so the field loop below emits all fields.
        	 	if(staticInitializer.emptyCode&&!isAssignmentOnly(outputLines,new StringBuffer()))
				{	
					staticInitializer.emptyCode=false;	
					outputLines.removeAllElements();
					staticInitializer.dumpField();
			 		removeTrailingReturn();
					for(int k=0;k<n;++k)
						fields[k].declaredByInitializer=false;
				}
				System.gc();
			}
		  	// The initializer's lines are put aside and outputLines restarts for the header and
		  	// fields. Flushing staticInit at 600 places the initializer after the field
		  	// declarations.
		  	Vector staticInit=outputLines;
			outputLines=new Vector(50);
		  
		  	if(dumpCode)
		  	{  
		  		// When beginClassFile declines (the path is outside the base folder, a folder
		  		// cannot be made, or overwriting is refused), the class is skipped.
		  		if(!beginClassFile()) 
				{
					return;
				}
			  	for(i=0;i<n;++i)
					 {	if(!fields[i].declaredByInitializer)
					 	{	String type=fields[i].getTypeName();
						    // A field type containing "$" queues that nested class; the queue is
						    // used only when there is no InnerClasses attribute.
						    if(type.indexOf("$")>0)
								queueInnerClassName(type);
							// Fields whose names have "$" after the first character, such as
							// this$0, are not printed.
							if(fields[i].getDescriptor().indexOf("$")<=0)
							fields[i].dumpField();
						}	
						
					 }
				
			}
			

			// The file opened by beginClassFile is closed by finishClass, or here when an
			// exception comes first.
			try
			{	flush();
			
				flushVector(staticInit);
				writeMethodBodies(nMethods,dumpCode,false);
			
			 	if(dumpCode)
				{	
					finishClass();
				}
			}
			finally
			{	if(output!=null)
					output.close();
			}
		  	if(Decompiler.dumpObfuscated)
			{	File f=new File("test.obf");
			  	FileOutputStream fout=new FileOutputStream(f);
			  	DataOutputStream dataout=new DataOutputStream(fout);
			  	this.writeClass(dataout);
			  	dataout.close();
			}
		  
		}
	/**
	 * Nested classes are rendered first, as members, and then the methods. When isInner is true,
	 * constructors are left out.
	 */
	private void writeMethodBodies(int n,boolean dumpCode,boolean isInner)throws java.io.IOException,DisassemblerException
	   {
	   	if ( innerReaders==null )	// not loaded yet for the static initializer
	   		loadInnerClasses();
	   	if ( innerReaders!=null )
	   	if ( innerReaders.size()> 0 )
	     {	for(Enumeration e=innerReaders.elements();e.hasMoreElements();)
	     	{ ClassReader br=(ClassReader)e.nextElement();
	     	  // An anonymous class is written where it is created, not as a member; without
	     	  // dumpCode the inner classes are only read.
	     	  if(dumpCode&&!br.isAnonymousClass)
	     	   	this.write(br.renderClass(importList,this.indent ));
	     	}
	      }
		
		if(dumpCode)
		{	
			// The static initializer is skipped here because it was rendered with the fields.
			// Bridge methods that clash with another method are skipped too.
			for(int i=0;i<n;++i)
				if(!methods[i].isClinit&&!(isInner&&methods[i].isConstructor())&&!isClashingBridge(methods[i]))
				{	write(Chars.NEWLINE+indent+StructBlock.indent);
					// Each method is rendered into a fresh vector and added as one element. This
					// way removeTrailingReturn and isLastLineStatement see only that method's
					// lines.
					Vector v0=outputLines;
					outputLines=new Vector(50);
					currentMethod=methods[i];
					Chars.setEmitLocals(false);
					currentMethod.dumpField();
					removeTrailingReturn();
					Vector v=outputLines;
					outputLines=v0;
					this.write(v);
					System.gc();
				}
		}

	}
	/**
	 * Parses a nested class for insertInnerClass using the same steps as read_class(boolean), but
	 * without a URL and without rendering. Errors reading attributes propagate to the caller.
	 */
	private void read_class(StringList importList,String indent)throws java.io.IOException,DisassemblerException 
		{ int i;
		  	// The indent is set four spaces deeper than the enclosing class's indent.
		  	this.indent=indent+"    ";
			outputLines=new Vector(50);
		
			if(input==null)
			{	if(!(new File(fileName)).exists())
				  throw new FileNotFoundException(fileName);
				
				input=new DataInputStream(new FileInputStream(fileName));

			}

			if(input.readInt()!=0xCAFEBABE)
			{	input.close();
				throw new DisassemblerException(fileName);
			}
				
			  
		  	minorVersion=input.readUnsignedShort();
		  	majorVersion=input.readUnsignedShort();
		  	
		  	this.constantPool = new ConstantPool(this,input);
		  	this.accessFlags = input.readUnsignedShort();
		  	this.thisClassIndex = input.readUnsignedShort();
		  	fullName=resolveClassName(thisClassIndex);
		  	int dotPos=fullName.lastIndexOf(".");
		  	if(dotPos>=0)
			 {	packageName=fullName.substring(0,dotPos);
				simpleName=fullName.substring(dotPos+1);
			 }
			else
				simpleName=fullName;

			
		  	if(simpleName.indexOf("$")>0)
			{	isInnerClass=true;
				if(Descriptors.isAnonymous(simpleName))
					isAnonymousClass=true;
			}
		  	if(Decompiler.trace)
				debug("before reading super");
		  	this.superClassIndex = input.readUnsignedShort();
		  	int nInterfaces = input.readUnsignedShort();
		  	
		  	interfaceIndexes=new int[nInterfaces];
		  	for(i=0;i<nInterfaces;++i)
		     interfaceIndexes[i]=input.readUnsignedShort();
		
		  	if(Decompiler.trace)
				debug("before reading fields");
		  	
		  	int n = input.readUnsignedShort();
		  	fields=new FieldInfo[n];
		  	for(i=0;i<n;++i)
		     try
		     	{fields[i]=new FieldInfo(this);
				}
			catch(Exception e)
				{	System.out.println("// in reading fields: "+e);
				}
			// collectImports runs here for the names of the fields referenced; the import list it
			// builds is replaced by the enclosing class's, against which the inner class's types
			// are simplified.
			collectImports();
			this.importList=importList;
		
		  	isInterface=(accessFlags&ACC_INTERFACE)!=0;
		  	
		  	//read methods
		  	n=input.readUnsignedShort();
		  	methods=new MethodInfo[n];
			
			
			staticInitializer=null;
		  	for(i=0;i<n;++i)
		  	{	methods[i]=new MethodInfo(this); 
				
				if(methods[i].isClinit)
					staticInitializer=methods[i];	
			}

		  	//read class level attributes
		  	n = input.readUnsignedShort();
		
		  	// Unlike in read_class(boolean), an IOException here is not swallowed;
		  	// insertInnerClass catches it.
		  	attributes=this.readAttributes(n,null);
		 	
			
		  	
		  	input.close();
		  	
		  	
		}
	/**
	 * Renders a named nested class as a member and returns its lines for the enclosing reader to
	 * add. Its own nested classes are loaded through loadInnerClasses.
	 */
	private Vector renderClass(StringList importList,String indent)throws java.io.IOException,DisassemblerException
	  {
			this.indent=indent+"    ";
			outputLines=new Vector(50);
			if(staticInitializer!=null)
			{	loadInnerClasses();
				currentMethod=staticInitializer;
				Chars.setEmitLocals(false);
				
				currentMethod.dumpField();
			 	removeTrailingReturn();
        	 
        	 	if(staticInitializer.emptyCode&&!isAssignmentOnly(outputLines,new StringBuffer()))
				{	
					
					staticInitializer.emptyCode=false;	
					outputLines.removeAllElements();
					staticInitializer.dumpField();
			 		removeTrailingReturn();
					// Clearing the flags makes the field loop below declare every field, because
					// the initializer was rendered again as a block.
					for(int k=0;k<fields.length;++k)
						fields[k].declaredByInitializer=false;
					
				}
				System.gc();
			}
		  	Vector staticInit=outputLines;
			outputLines=new Vector(50);
		  
		  	
		  
		  	if(!beginInnerClass()) 
			   {	
					return null;
			   }
			if(fields!=null)
		  	for(int i=0,n1=fields.length;i<n1;++i)
				{	if(!fields[i].declaredByInitializer)
					{	String type=fields[i].getTypeName();
						if(type.indexOf("$")>0)
							queueInnerClassName(type);
						if(fields[i].getDescriptor().indexOf("$")<=0)
						  fields[i].dumpField();	 
					}
				}
			// Static initializer output goes after the fields, as for a top-level class.
			this.write(staticInit);
			
			
			
			if(Decompiler.trace)
				debug("after print head");
			if(methods!=null)
		  	{	
		  		// isInner is false here, so the constructors of a named nested class are kept.
		  		writeMethodBodies(methods.length,true,false);
			}
				closingBrace();
			return outputLines;
	   }
	/**
	 * Renders only a class body for getInnerClassSource: no header and no closing brace, with the
	 * indent used as given and constructors left out (isInner true). Here the static initializer
	 * comes before the fields.
	 */
	private Vector renderInnerClass(StringList importList,String indent)throws java.io.IOException,DisassemblerException
	  {	  	
		 	int i,n;
		 	this.indent=indent;
		 	outputLines=new Vector(50);
			if(staticInitializer!=null)
			{	currentMethod=staticInitializer;
				Chars.setEmitLocals(false);
				
				currentMethod.dumpField();
			 	removeTrailingReturn();
        	 
        	 	if(staticInitializer.emptyCode&&!isAssignmentOnly(outputLines,new StringBuffer()))
				{	
					
					staticInitializer.emptyCode=false;	
					outputLines.removeAllElements();
					staticInitializer.dumpField();
			 		removeTrailingReturn();
					for(int k=0;k<fields.length;++k)
						fields[k].declaredByInitializer=false;
					
				}
				System.gc();
			}
		  	Vector staticInit=outputLines;
			outputLines=new Vector(50);
		  	
		  
		
		  	this.write(staticInit); 
			if(fields!=null)
		  	for(i=0,n=fields.length;i<n;++i)
				{	if(!fields[i].declaredByInitializer)
					{	String type=fields[i].getTypeName();
						if(type.indexOf("$")>0)
							queueInnerClassName(type);
						if(fields[i].getDescriptor().indexOf("$")<=0)
						  fields[i].dumpField();	 
					}
				}
					
		  	if(methods!=null)
		  	{
				writeMethodBodies(methods.length,true,true);
					
					
		  	}
			
			return outputLines;
	   } 
	// A bridge method of the compiler (flag 0x40) with the name and parameters of another method
	// differs from it only by the return type and does not compile; it is left out. A bridge
	// with other parameters (compareTo(Object) beside compareTo(Outer)) is kept.
	boolean isClashingBridge(MethodInfo m)
		{	String params=m.getRawDescriptor().substring(0,m.getRawDescriptor().indexOf(')')+1);
			// The loop runs only when the bridge flag is set, so any other method returns false at
			// once.
			for(int i=0;(m.accessFlags&0x40)!=0&&i<methods.length;++i)
				if(methods[i]!=m&&methods[i].getDescriptor().equals(m.getDescriptor())&&methods[i].getRawDescriptor().startsWith(params))
					return true;
			return false;
		}

	/**
	 * True when the reference names a method of this class with the same name and raw descriptor
	 * that is not the one being rendered.
	 */
	public boolean isOtherMethod(MemberRef mRef)
		{	String methodName=mRef.getMemberName(),descriptor=mRef.getRawDescriptor();
			for(int i=0;i<methods.length;++i)
				if(methods[i].getDescriptor().equals(methodName)&&methods[i].getRawDescriptor().equals(descriptor)&&currentMethod!=methods[i])
				{	return true;
				}

			return false;
		}
		
	public boolean isCurrentMethod(MemberRef mRef)
		{	String methodName=mRef.getMemberName(),descriptor=mRef.getRawDescriptor();
			// currentMethod must be set before this is called.
			if(currentMethod.getDescriptor().equals(methodName)&&
				   currentMethod.getRawDescriptor().equals(descriptor))
				return true;
			return false;
		}
	public StringList getFieldRefNames()
		{	return this.referencedFieldNames;
		}
	public void setShowComments(boolean b)
		{	Chars.showComments=b;
		}	
	void setOutputStream(DataOutputStream out)
		{	output=out;
		}	
		
	public void setDebug(boolean b)
		{	Decompiler.debug=b;
		}
	public void setDecompileCode(boolean b)
		{	Chars.analyzeCode=b;
		}
	public void setOmitHeader(boolean b)
		{	Chars.omitHeader=b;
		}
	public void setShowFlags(boolean b)
		{	Chars.showFlags=b;
		}
	public void setShowAttributes(boolean b)
		{	Chars.showAttributes=b;
		}
	public void setWriteToFile(boolean b)
		{	Chars.writeToFile=b;
		}	
	/**
	 * Passing true sets Chars.flatNames, so beginClassFile then uses the dotted class name as the
	 * file name instead of package folders.
	 */
	public void setNestedDirectories(boolean b)
		{	Chars.flatNames=b;
		}
	public void setOutputSuffix(String s)
		{	Chars.outputSuffix=s;
		}
	public void setOutputDirectory(String s)
		{	Chars.outputDirectory=s;
		}	
	public void setOverwriteAll(boolean b)
		{	Chars.overwriteAll=b;
		}
	public void set_console(Displayable d)
		{	console=d;
		}

	public String getClassName()
	{	return resolveClassName(thisClassIndex);
	}

	public MethodInfo[] getMethods()
	{	return methods;
	}

	public FieldInfo[] getFields()
	{	return fields;
	}

	public int[] getInterfaceIndexes()
		{	return interfaceIndexes;
		}

	public int getAccessFlags()
	{	return accessFlags;
	}

	// A nested class's own flags (private, protected, static) are in its InnerClasses entry.
	int innerAccessFlags()
	{	if(innerClassesAttribute!=null&&innerClassesAttribute.entries!=null)
			for(int k=0;k<innerClassesAttribute.entries.length;++k)
				if(innerClassesAttribute.entries[k].innerClassIndex==thisClassIndex)
					// a local class (no outer class named) without this$0 was made in a static method
					return innerClassesAttribute.entries[k].getFlags()|(innerClassesAttribute.entries[k].outerClassIndex==0
						&&findField("this$0")==null ? java.lang.reflect.Modifier.STATIC : 0);
		// With no InnerClasses entry for this class, the class file's own access flags are used.
		return accessFlags;
	}
	
	public  RawAttribute[] getAttributes()
	{	return attributes;
	}

	public PoolEntry[] getConstants()
	{	return constantPool.getEntries();
	}

	PoolEntry getConstant(int index)
	{	return constantPool.getEntry(index);
	}


	/**
	 * Consecutive entries from one package are merged into a wildcard import. Example:
	 * java.util.List, java.util.Map and java.io.File give "import java.util.*;" and "import
	 * java.io.File;". This relies on importList being sorted, so entries from the same package sit
	 * next to each other.
	 */
	private void writeImports() throws java.io.IOException
		{	if(importList==null)
				return;
			StringList sl=importList;
			if(sl==null)
				return;
		
		
			while(sl!=null)
			{	String name=sl.value;
				int dotPos=name.lastIndexOf(".");
				// A name without a package part is written as it is.
				if(dotPos<=0)
				{	writeLine("import "+name+";");
					sl=sl.next;
					continue;
				}
			
				String packageName=name.substring(0,dotPos); 
				sl=sl.next;
				boolean found=false;
				while(sl!=null)
				{	String nextName=sl.value;
					dotPos=nextName.lastIndexOf(".");
					if(dotPos<=0)
						break; 
					String tmpPackageName=nextName.substring(0,dotPos);
				
					if(!tmpPackageName.equals(packageName))
						break;
					found=true;
					sl=sl.next;	
				}
				if(found)
					writeLine("import "+packageName+".*;");
				else
					writeLine("import "+name+";");

			}
			write(Chars.NEWLINE);
		}		


	public String get_output_file()
	{	return outputFile;
	}		


												 
	/**
	 * Opens the output file when writing to files is on and no stream is set, then writes the
	 * header, package, imports and declaration line. The result is false when no file can be used.
	 */
	private boolean beginClassFile() throws java.io.IOException
	{	int i;
		
		
		
		String sourceName=resolveClassName(thisClassIndex);
	
		if(Chars.showComments)
			debug(indent+"// Class "+sourceName);
		if(Chars.writeToFile&&(output==null))
			{
				File file;
				String fName;
				
				// Without flat names, the package becomes a directory path: "p.q.C" with
				// suffix ".java" gives "p/q/C.java" where "/" is the separator. Otherwise the
				// dotted name itself is the file name.
				if(Chars.flatNames==false)
					fName=sourceName.replace('.',File.separatorChar)+Chars.outputSuffix;
				else
					fName=sourceName+Chars.outputSuffix;

				
				try 
				{
					new URL(fName);
					fName=fName.replace('.','\\').replace('.','/');
				}
				catch(MalformedURLException ee)

				{	

				}
				
			  	File baseDir;
			  	// The base folder is the output directory, or the working directory when none is
			  	// set.
			  	if(Chars.outputDirectory==null)
			  	{	file=new File(fName);
			  		baseDir=new File(".");
			  	}
			    else
			    {	file=new File(Chars.outputDirectory+File.separator+fName);
			    	baseDir=new File(Chars.outputDirectory+File.separator);
			    }

				// The file is accepted only if some parent of its canonical path equals the
				// canonical base folder.
				if(!isInsideDirectory(file,baseDir))
				{	debug("Cannot create file: "+file.getAbsolutePath());
					return false;
				}

				outputFile=file.getAbsolutePath();
				// For an existing file, the user is asked on standard output and a line is read
				// from standard input; only an answer starting with "y" overwrites. overwriteAll
				// skips the question.
				if(file.exists())
			 		{	if(!Chars.overwriteAll)
			 			{	System.out.print(Chars.NEWLINE+ "Overwrite "+ file.getAbsolutePath() +" ? [y/n]");
							System.out.flush();
			 				DataInputStream din=new DataInputStream(System.in);
							String input=din.readLine();
							if((input!=null)&&input.startsWith("y"))
								output=new DataOutputStream(new FileOutputStream(file));
							else
								return false;
			 				
						}
						else
							output=new DataOutputStream(new FileOutputStream(file)); 
					}
					else
					{		
						
				
				
						// The folder of a new file (the package folders, or the output folder
						// itself) is created when missing. A failure to create it skips this class.
						if(file.getParentFile()!=null)
			    		{	File topDir=file.getParentFile();
							
		 					if ( !topDir.exists() ) 
								if (!topDir.mkdirs())
			 					{	debug( "Cannot create file: "+file.getAbsolutePath());
			 						return false;
								}
							
						}        
			  
			 			output=new DataOutputStream(new FileOutputStream(file)); 
						if(output==null)
			 			{	debug("Cannot create file: "+file.getAbsolutePath());
			 				return false;	
						}
				}
			}

	 	if(sourceFileAttribute!=null)
			sourceFileAttribute.emit();
		writeLine(Chars.header());
		if(packageName!=null)
	  		writeLine("package "+packageName+";"+Chars.NEWLINE);
	  
	  	writeImports();	
			 
	 	write(Chars.accessModifiers(accessFlags ));
	   	
	   	boolean isInterface=false;
	   	if((accessFlags&ACC_INTERFACE)!=0)
	   		{write("interface ");
	   	 		isInterface=true;
	   		}	
	   	 else	
	   	 	write("class ");
	   	
	   	write(" "+simpleName);
	   
	   	if(isInterface==false)
	   	  {	superName=simplifyName(resolveClassName(superClassIndex));
	   		if(superName!=null&&superName.equals("Object"))
	   		  superName=null;
	   		
			if(superName!=null)
	   		  write(" extends "+superName); 
	     }

		if(interfaceIndexes!=null)
		if(interfaceIndexes.length>0)
		 {	int n=interfaceIndexes.length;
		 	if(isInterface==false)
	   		  write(" implements "); else write(" extends ");
            for(i=0;i<n;++i)
            {	if(i!=(n-1))
            		write(simplifyName(resolveClassName(interfaceIndexes[i]))+", ");
            	else
            		write(simplifyName(resolveClassName(interfaceIndexes[i]))+" ");
	   	    }	
	   	 } 	 
	   writeLine(Chars.NEWLINE+"{");
	   return true;
	} 

	

	/**
	 * The walk starts at the file's parent. Example: base "/out" and file "/out/p/C.java" check
	 * "/out/p" and then "/out", which matches.
	 */
	private static boolean isInsideDirectory(File file,File baseDir) throws java.io.IOException
	{	File base=baseDir.getCanonicalFile();
		for(File f=file.getCanonicalFile().getParentFile();f!=null;f=f.getParentFile())
		{	if(f.equals(base))
				return true;
		}
		return false;
	}

	/**
	 * Like beginClassFile, but it opens no file, takes its modifiers from innerAccessFlags, and
	 * puts extends and implements on their own indented lines. It always returns true.
	 */
	private boolean beginInnerClass() throws java.io.IOException
	{	int i;
		
		String sourceName=resolveClassName(thisClassIndex);
	
		if(Chars.showComments)
			debug("// Class "+sourceName);
	
	   	
	   	write(indent+Chars.accessModifiers(innerAccessFlags()));
	   	
	   	boolean isInterface=false;
	   	if((accessFlags&ACC_INTERFACE)!=0)
	   		{write("interface ");
	   	 		isInterface=true;
	   		}	
	   	else	
	   	 	write("class ");
	   	// Only the text after the last "$" names a nested class: "Outer$Inner" prints as "Inner",
	   	// a local class by the name after its digits.
	   	if ( simpleName.indexOf("$")<=0 ) 
	   		write(" "+simpleName);
	   	else 
	   		write(" "+Descriptors.translate(Descriptors.innerName(simpleName),true));
	   
	   	if(isInterface==false)
	   	  {	superName=simplifyName(resolveClassName(superClassIndex));
	   		if(superName!=null&&superName.equals("Object"))
	   		  superName=null;
	   		
			if(superName!=null)
	   		  write(Chars.NEWLINE+indent+StructBlock.indent+"extends "+superName); 
	     }

		if(interfaceIndexes!=null)
		if(interfaceIndexes.length>0)
		 {	int n=interfaceIndexes.length;
		 	if(isInterface==false)
	   		  write(Chars.NEWLINE+indent+StructBlock.indent+"implements "); else write(Chars.NEWLINE+indent+StructBlock.indent+"extends ");
            for(i=0;i<n;++i)
            {	if(i!=(n-1))
            		write(simplifyName(resolveClassName(interfaceIndexes[i]))+", ");
            	else
            		write(simplifyName(resolveClassName(interfaceIndexes[i]))+" ");
	   	    }	
	   	 } 	 
	   	 
	    writeLine(Chars.NEWLINE+indent+"{");
	  	 
	   return true;
	} 


	/**
	 * The warning block is added only when Chars reports illegal identifiers. Then the closing
	 * brace is written, everything is flushed, and the file is closed.
	 */
	private void finishClass() throws java.io.IOException
	{
		if(Chars.hasIllegalIdentifiers())
		{	writeLine(Chars.NEWLINE+"    //WingDis warning: there are some illegal "+
					"identifiers used in ");
			writeLine("    //this class, WingDis has added prefix \"obj_\" for classes, ");
			writeLine("    //and \"var_\" for members and methods.");
			writeLine("    //For non-displayable characters used in identifiers,");
			writeLine("    //WingDis has replaced it with _<ASCII CODE>_."+
							Chars.NEWLINE);
		}

	   writeLine("}"+Chars.NEWLINE);
	   flush();
	   
	   if(output!=null)
			output.close();
	 }

	private void closingBrace() throws java.io.IOException
	{
	   writeLine(indent+"}"+Chars.NEWLINE);
	}	

	void setCurrentMethod(MethodInfo currentMethod)
	{	this.currentMethod=currentMethod;
	}

	void debugText(String s)
	{	if(Decompiler.debug)
			System.out.print(s);
	}

	void debugLine(String s)
	{	debugText(s+Chars.NEWLINE);
	}

	/**
	 * Without a superName (an Object superclass, an interface, or no header yet), only "Object"
	 * matches.
	 */
	boolean isSuperClass(String clsName)
	{	if(superName==null)
			return clsName.equals("Object");
		else
			return clsName.equals(superName);
	}

	/**
	 * Accepts the full name, the simple name, or the form that simplifyName produces.
	 */
	boolean isThisClass(String clsName)
	{	if(!clsName.equals(fullName)&&!clsName.equals(simpleName)&&!clsName.equals(simplifyName(fullName)))
			return false;
		else
			return true;
	}
	
	boolean isCurrentTypeBoolean()
	{	if(currentMethod!=null)

			return currentMethod.getTypeName().equals("boolean");
		else
			return false;
	}

	/**
	 * Example in package "p": "p.Util", "java.lang.String" and "p.Outer$In" are skipped, while
	 * "java.util.List" is added. Array types are first reduced to their element type.
	 */
	private void addImport(String typeName)
	{	while((typeName!=null)&&typeName.endsWith("[]"))
			typeName=typeName.substring(0,typeName.length()-2);	
		if(typeName.equals(fullName)||typeName.equals(simpleName))
			return;
	
		if(!LocalVariableTable.isReferenceType(typeName))
			return;
		String shortName;
		int pos=typeName.lastIndexOf(".");
		if(pos>0)
		{	String prefix=typeName.substring(0,pos);
			if(prefix.equals(packageName))
				return;
			if(prefix.equals("java.lang"))
				return;
			shortName=typeName.substring(pos+1);
		}
		else	// a class of the default package cannot be imported
			return;
		if(shortName.equals(simpleName))// same simple name as this class
			return;
		if(typeName.indexOf("$") >0 ) // nested class
		{	
			return;
		}	
	
		if(importList==null)
			importList=new StringList(typeName);
		else
		{	StringList sl=importList;
			// A name whose simple name is already imported from another package is not added, so
			// no two imports share a simple name; simplifyName then keeps the second one fully
			// qualified.
			while (sl!=null)
			{	if(sl.value.endsWith("."+shortName))
					return;
				else	
				 	sl=sl.next;
			}
			// The list is kept sorted: a smaller name becomes the new head, and any other name is
			// placed by insertSorted.
			if(typeName.compareTo(importList.value)<0) 
			{	StringList impl=new StringList(typeName);
				impl.next=importList;
				importList=impl;
			}
			else
				importList=importList.insertSorted(typeName);
		}
	}

	/**
	 * False when no field has that name, as well as when the field is not static.
	 */
	boolean isStaticField(String name)
	{	for(int i=0;i<fields.length;++i)
			{	if(name.equals(fields[i].getDescriptor()))
				{	if((fields[i].accessFlags&java.lang.reflect.Modifier.STATIC)!=0)
						return true;	
					else
						return false;
				}
			}
		return false;
	}

	// the compiler's own fields (this$0, val$x) have a "$" in the name
	boolean isSyntheticName(String name)
	{	return name.indexOf("$")>0;
	}

	// a final field whose declaration holds its value (ConstantValue) is set again by each constructor
	boolean hasConstantValue(String name)
	{	FieldInfo f=findField(name);
		if(f!=null&&f.attributes!=null)
			for(int i=0;i<f.attributes.length;++i)
				if(f.attributes[i] instanceof ConstantValueAttribute)
					return true;
		return false;
	}

	private String stripArrayBrackets(String typeName)
		{	while(typeName!=null&&typeName.endsWith("[]"))
				typeName=typeName.substring(0,typeName.length()-2);
			return typeName;
		}

	// this class's name as simplifyName writes it: Inner for Outer$Inner
	String thisClassName()
		{	return simplifyName(fullName);
		}

	/**
	 * Returns the shortest name that stays unambiguous under importList and packageName. "this"
	 * maps to simpleName.
	 */
	String simplifyName(String name)
		{	if(name==null)
				return null;
			if(name.equals("this"))
				return this.simpleName;
			String prefix,className;
			int pos=name.lastIndexOf(".");
			// A nested class p.Outer$In is written Outer.In, or In inside Outer; Outer$1 and Outer$In$1 are left.
			int dollar=name.indexOf('$',pos+1);
			// a local class is written with the name after the digits that follow its "$"
			String local=Descriptors.innerName(name);
			if(dollar>pos+1&&local.length()>0&&!name.endsWith("$"+local))
				return local;
			// Example: "p.Outer$In" gives "In" inside p.Outer, or simplifyName("p.Outer")+".In"
			// elsewhere, such as "Outer.In" in package p. "p.Outer$In$Deep" gives "Outer.In.Deep"
			// there. "Outer$1" fails the identifier-start test and falls through.
			if(dollar>pos+1&&name.lastIndexOf('$')<name.length()-1&&Character.isJavaIdentifierStart(name.charAt(name.lastIndexOf('$')+1)))
				return name.equals(fullName)?name.substring(name.lastIndexOf('$')+1):(name.substring(0,dollar).equals(fullName)?"":simplifyName(name.substring(0,dollar))+".")+name.substring(dollar+1).replace('$','.');
			if(pos>0)
			{	prefix=name.substring(0,pos);
				className=name.substring(pos+1);
			}
			else
			{	className=name;
				prefix=null;
			}
			if(prefix==null)
				return className;
			
			StringList sl=importList;
			boolean found=false;
			// When an import ends with the same simple name but is a different class, the full
			// name is returned. Example: with java.util.List imported, "java.awt.List" stays
			// qualified.
			while(sl!=null)
				{	if(sl.value.endsWith("."+className))
					 { if(!sl.value.equals(name))
						return name;
						else
							found=true;
					 }	  
					sl=sl.next;
				}
			
			// Otherwise the short name is used when the class is imported, in this package or in
			// java.lang, and the full name in all other cases.
			if(found)
				return className;	
			if(packageName!=null&&packageName.equals(prefix))
				return className;
			
			if(prefix.equals("java.lang"))
				return className;
			
			
			return name;	
		}

	// An array or class descriptor ("[I", "Ljava/lang/String;") becomes a Java type name; then
	// simplifyName. Other text, "I" too, goes to simplifyName as it is.
	String toTypeName(String s)
		{	if(s!=null&&(s.startsWith("[")||s.startsWith("L")&&s.endsWith(";")))
			{	FieldSignature sig=Chars.parseDescriptor(s);
				if(sig!=null)
					s=sig.name.replace('/','.');
			}
			return simplifyName(s);
		}


/**
 * Collect imports from all necessary entries in the constant pool.
 */
private void collectImports()
{	
	PoolEntry[] entries=constantPool.getEntries();
	if(entries!=null)
		for(int i=1;i<entries.length;++i)
		{	
			switch(entries[i].tag)
			{	case CONSTANT_Long:
				case CONSTANT_Double:	++i;
										break;
									
				// For a field reference, the owner class is imported and the field name is
				// recorded once.
				case CONSTANT_Fieldref:
										MemberRef mRef=(MemberRef)entries[i];
										ClassConstant cc=(ClassConstant)entries[mRef.classIndex];
										String className=Descriptors.translate(cc.getClassName(),true);
										addImport(className); 
										
										if(referencedFieldNames==null)
											referencedFieldNames=new StringList(mRef.getName());
										else
											referencedFieldNames.addIfAbsent(mRef.getName());
										break;

				// For a method reference, the owner class and each parameter type are imported;
				// the return type is not.
				case CONSTANT_InterfaceMethodref:
				case CONSTANT_Methodref:mRef=(MemberRef)entries[i];
										cc=(ClassConstant)entries[mRef.classIndex];
										className=Descriptors.translate(cc.getClassName(),true);
										addImport(className);
										String[] args=mRef.getParamTypes();
										if(args!=null&&args.length>0)
										for(int j=0;j<args.length;++j)
											addImport(Descriptors.translate(args[j],true));	
										break;
				
			}
		}	
	if(fields==null)
		return;
	for(int i=0,n=fields.length;i<n;++i)
		{	
			String fieldTypeName=Chars.parseDescriptor(getUtf8(fields[i].descriptorIndex)).name;
			addImport(Descriptors.translate(fieldTypeName,true));
		}	
}

/** 
 * Reads in a given number of attributes from the attributes
 * block that follows fields, methods, or the class.
 */
public RawAttribute[] readAttributes(int n,MethodInfo ml) throws java.io.IOException
{	if(n==0)
		return null;
	RawAttribute[] attributes=new RawAttribute[n];
		
	if(Decompiler.debug)
	  debugLine("// count= "+n);

	for(int i=0;i<n;++i)
	{	int attr_name_index=input.readUnsignedShort(); 
		int attr_len=input.readInt();
		
		String attrName=getUtf8(attr_name_index);
		if(Decompiler.debug)
			debugLine("// \t"+i+" "+attrName+":");
		// A zero-length attribute always becomes a RawAttribute, whatever its name.
		if(attr_len==0)
    	{	attributes[i]=new RawAttribute(attr_name_index,attr_len,this);
		}
		else
		if(attrName.equals("SourceFile"))
			{	attributes[i]=new SourceFileAttribute(this,attr_name_index,attr_len);
				// Kept so that beginClassFile can emit it before the header.
				sourceFileAttribute=(SourceFileAttribute)attributes[i];
		    }
		else
		if(attrName.equals("ConstantValue"))
		  attributes[i]=new ConstantValueAttribute(this,attr_name_index,attr_len);
		else 	 
		if(attrName.equals("Code"))
		  attributes[i]=new CodeAttribute(this,attr_name_index,attr_len,ml);
	    else
	   	if(attrName.equals("Exceptions"))
		  attributes[i]=new ExceptionAttribute(this,attr_name_index,attr_len);
		else
		if(attrName.equals("LineNumberTable"))
			attributes[i]=new LineNumberAttribute(this,attr_name_index,attr_len);
		else
		if(attrName.equals("LocalVariableTable"))
			attributes[i]=new LocalVariableTable(this,attr_name_index,attr_len);
		else
		if(attrName.equals("InnerClasses"))
			{	attributes[i]=(innerClassesAttribute=new InnerClassesAttribute(this,attr_name_index,attr_len));
			} 
		else 
		if(attrName.equals("Synthetic"))
		{	attributes[i]=new RawAttribute(attr_name_index,attr_len,this);
			;
		}
		else
		{	attributes[i]=new RawAttribute(attr_name_index,attr_len,this);
			// An unknown attribute produces a debug note, not an error.
			if(Decompiler.debug)
				debugLine("// Ignoring attribute "+attrName+", ");
		}
	}
	return attributes;
}


/** 
 * Returns a dot-delimited Java source name for a class.
 * The name <em>idx</em> is the index of a class-name constant in the constant pool.
 */ 
String resolveClassName(int idx)
{
	// Index 0, as in the super index of a class without a superclass, gives null.
	if(idx==0) 
		return null;
	
	String name=resolveClassEntry(idx);
	if(name==null)
		return null;
	name=name.replace('/','.');
	if(Decompiler.debug)
			debugLine("class name = "+name);
	return name;
}

/**
 * Returns the source name of the class, interface, or array
 * reference at <em>idx</em> in the constant pool, or null if
 * that entry is not a class constant.
 */
String resolveClassEntry(int idx)
{	PoolEntry entry=constantPool.getEntry(idx);
	if(entry.tag!=CONSTANT_Class)
		return null;
	
	return resolveUtf8Name(((ClassConstant)entry).nameIndex);
	
}


/**
 * Slashes become dots. A method descriptor, starting with "(", is returned without going through
 * Descriptors.translate. A null value yields "null_name".
 */
String resolveUtf8Name(int idx)
{
String name=((Utf8Constant)constantPool.getEntry(idx)).value;
 
 if(name==null) return("null_name");
 name=name.replace('/','.');
 
 if(Decompiler.debug)
 	debugLine("original name= "+name);
 		
 if(name!=null)
 	if(name.startsWith("("))
 		return(name);
 	else
 		name=Descriptors.translate(name,true);
 		
 return(name);
}



/**
 * Same lookup as resolveUtf8Name, but only the slashes are replaced and no translation is done.
 */
String getUtf8(int idx)
  {
   String  name=((Utf8Constant)constantPool.getEntry(idx)).value;
   
	if(name==null) return("null_name");
	return name.replace('/','.');
 
  }
  
  
MethodSignature getType(int constPoolIndex)
{
 	return(Chars.parseMethodSignature(getUtf8(constPoolIndex)));
}

/**
 * Sections are written in class-file order, mirroring what read_class read.
 */
void writeClass(DataOutputStream stream) throws java.io.IOException
{
  stream.writeInt(0xCAFEBABE);
  stream.writeShort(minorVersion);
  stream.writeShort(majorVersion);
  
  this.writeConstantPool(stream);
  
  stream.writeShort(accessFlags);
  stream.writeShort(thisClassIndex);
  stream.writeShort(superClassIndex);
  this.writeInterfaces(stream);
  this.writeFields(stream);
  this.writeMethodList(stream);
  Chars.writeAttributes(stream,this.attributes);
  
}

void writeInterfaces(DataOutputStream stream) throws java.io.IOException
{
  int i;
  if(this.interfaceIndexes!=null)
  {	stream.writeShort(this.interfaceIndexes.length);
	for(i=0;i<interfaceIndexes.length;++i)
		stream.writeShort(interfaceIndexes[i]);
  }
  else  
  	stream.writeShort(0);
}  

void writeFields(DataOutputStream stream)throws java.io.IOException
  {	
  	if(fields!=null)
  	{	stream.writeShort(fields.length);
  		for(int i=0,n=fields.length;i<n;++i)
         fields[i].write(stream);
    }	 
     else
     	stream.writeShort(0);
  }  
void writeMethodList(DataOutputStream stream) throws java.io.IOException
{		
	
	if(methods!=null)
  	{	stream.writeShort(methods.length);
		// Methods whose getDescriptor() is "BD" are written first, then the rest. Each pass runs
		// from last to first, so the written order is reversed.
		for(int i=methods.length-1;i>=0;--i)
         if(methods[i].getDescriptor().equals("BD"))
	         methods[i].write(stream);
	    for(int i=methods.length-1;i>=0;--i)
        if(!methods[i].getDescriptor().equals("BD"))
         methods[i].write(stream);
	}
	 else
     	stream.writeShort(0);
  }  

void writeConstantPool(DataOutputStream stream)throws java.io.IOException
{	
	PoolEntry[] entries=constantPool.getEntries();
	// entries.length counts slot 0, which matches the pool count a class file stores.
	stream.writeShort(entries.length);
	for(int i=1;i<entries.length;++i)
		{	entries[i].write(stream);
			// The second slot of a Long or Double has no entry of its own, so it is skipped.
			if(entries[i].tag==CONSTANT_Long||entries[i].tag==CONSTANT_Double)
				++i;
		}	


}



/**
 * For a classpath entry ending in File.separator plus classes.zip, the 12 characters of that
 * suffix are cut off to give its folder. A folder entry holding java/lang/Object.class gives that
 * folder. The result ends with a separator; it is null when nothing matches or on an exception.
 */
private String getJavaHomePath()
	{	try {
		StringList myClassPaths=classPathEntriesList; 
		String fName="java"+File.separator+"lang"+File.separator
					+"Object"+".class";
		
			while(myClassPaths!=null)
			{	String s=myClassPaths.value;
				if(s.endsWith(".zip"))
				{	if(s.endsWith(File.separator+"classes.zip"))
					{	String pathName=s.substring(0,s.length()-12); 
						File f=new File(pathName);
						if(f.exists())
						{	pathName=f.getAbsolutePath();
							if(pathName.endsWith(File.separator))
								return pathName;
							else
								return pathName+File.separator;
						}
					}
				}
				else 
				{	File f=new File(s+File.separator+fName);
					if(f.exists()&&f.isFile())
					{	String tmp=f.getAbsolutePath();
						int pos=tmp.lastIndexOf(fName); 
						return tmp.substring(0,pos);
					}
				}	
					
				myClassPaths=myClassPaths.next;
			}
			return null;
		}	
		catch(Exception e)
		{	System.out.println("// in get_java_path: "+e);
			return null;
		}
	}		

/**
 * Returns the folder of the tool's jar found on the class path, keeping the trailing separator,
 * either from a folder entry containing the jar or from an entry that names the jar itself. The
 * result is null otherwise.
 */
static String getToolPath()
	{	try {
				
			StringList myClassPaths=classPathEntriesList;
			while(myClassPaths!=null)
			{	String s=myClassPaths.value;
				File f=new File(s+File.separator+"wingdis.jar");
				if(f.exists()&&f.isFile())
				{	String tmp=f.getAbsolutePath();
					int pos=tmp.lastIndexOf("wingdis.jar"); 
					return tmp.substring(0,pos);
				}
				else if(s.endsWith("wingdis.jar")) // path to wingdis.jar
				{	int pos=s.lastIndexOf("wingdis.jar"); 
					return s.substring(0,pos);
				}	
					
				myClassPaths=myClassPaths.next;
			}
			return null;
		}	
		catch(Exception e)
		{	System.out.println("// in get_java_path: "+e);
			return null;
		}
	}	

boolean isFinal()
	{	if((accessFlags&ACC_FINAL)==0)
			return false;
		else
			return true;	
	}
	
/**
 * The inner reader matches when its full class name equals the name of the class classRef points
 * to. Each call compares against every loaded inner reader.
 */
String findInnerSuperclass(MemberRef classRef)
	{	if(innerReaders==null)
			return null;
		if(innerReaders.size()<=0)
			return null;
		int n=innerReaders.size();
		for(int i=0;i<n;++i)
			{	ClassReader br=(ClassReader)innerReaders.elementAt(i);
				
				// The first interface of the matching inner class is returned, else its superclass.
				// The result is null when no inner class matches.
				if(br.resolveClassName(br.thisClassIndex).equals(this.resolveClassName(classRef.classIndex)))
				{	if(br.interfaceIndexes.length>0)
						return simplifyName(br.resolveClassName(br.interfaceIndexes[0]));
					return simplifyName(br.resolveClassName(br.superClassIndex));
				}
			}
		return null;
		
	}

	
	
/**
 * The matching nested class is rendered again on each call with renderInnerClass and then
 * flattened to text. Exceptions are printed and give null.
 */
String getInnerClassSource(MemberRef classRef,String indent)
	{	if(innerReaders==null)
			return null;
		if(innerReaders.size()<=0)
			return null;
		int n=innerReaders.size();
		for(int i=0;i<n;++i)
			{	ClassReader br=(ClassReader)innerReaders.elementAt(i);
				
				if(br.resolveClassName(br.thisClassIndex).equals(this.resolveClassName(classRef.classIndex)))
				{		try
						{	return toString(br.renderInnerClass(this.importList,indent));
						}
						catch(Exception e)
						{	System.out.println("// in getInnerClassSource: "+e);
						}
						return null;
				}
			}
		return null;	
	}
	/**
	 * Concatenates the tree depth-first like flushVector, but leaves the vectors unchanged.
	 */
	String toString(Vector v)
		{	StringBuffer sb=new StringBuffer();
			for(int i=0,n=v.size();i<n;++i)
				{	Object o=v.elementAt(i);
					if(o!=null)
					{	if(o instanceof String)
							sb.append(o);
						else
							sb.append(toString((Vector)o));
					}
				}
			return sb.toString();
		}

	public static void ignoreString(String s)
	{
		String text=s;
	}

	public static void ignoreText(String s)
	{
		String text=s;
	}

	/**
	 * Reads only as far as the this-class index, which is enough to set fullName. The version
	 * numbers are discarded and the rest of the stream is not read.
	 */
	public ClassReader(ByteArrayInputStream input1) throws Exception
	{
	input=new DataInputStream(input1);
	if(input.readInt() !=0xCAFEBABE)
			  throw new Exception("Illegal class");
			  
		  	input.readUnsignedShort();
		  	input.readUnsignedShort();
		  	
		  	this.constantPool = new ConstantPool(this,input);
		  	this.accessFlags = input.readUnsignedShort();
		  	this.thisClassIndex = input.readUnsignedShort();
		  	fullName=resolveClassName(thisClassIndex);
	}

	/**
	 * Any failure, such as a wrong magic number or input that is too short, gives null.
	 */
	public static String getClassNameFromStream(ByteArrayInputStream input1)
	{	String s;
		try
		{	s=new ClassReader(input1).fullName;
		}
		catch(Exception e)
		{	s=null;
		}
	return s;
	}

public static String getOutputDirectory()
{	return Chars.outputDirectory;

}

/**
 * Applies fixed defaults together with the given options. An empty or missing output directory
 * falls back to jar_path. Every value lands in static fields, so br only serves as a way to call
 * the setters.
 */
public static void set_classreader_options(
	ClassReader br,
	String option_output_file_suffix,
	String option_output_directory,
	String option_proxy_host, String option_proxy_port,
	boolean option_write_to_file,
	boolean option_overwrite_all,
	boolean option_flat_names,
	String jar_path)
	{
 

	Decompiler.classReaderOptionsSet=true;
		Decompiler.defaultsApplied=true;
		br.setDebug(false); //show debug messages?
		br.setDecompileCode(true); // do you want to decompile the code?
		br.setShowFlags(false); //show fields like ACC_PUBLIC etc.
		br.setShowAttributes(false); //show the class attributes?
		br.setOmitHeader(false);
		br.setShowComments(true);
		Chars.proxyHost = option_proxy_host;	
		Chars.proxyPort = option_proxy_port; 
		br.setWriteToFile(option_write_to_file);
		if(option_output_directory == null || option_output_directory.length() == 0)
		{	option_output_directory=jar_path;
		}
		br.setOutputDirectory(option_output_directory);
		br.setNestedDirectories(option_flat_names);
		br.setOutputSuffix(option_output_file_suffix);
		br.setOverwriteAll(option_overwrite_all);
	}

	public static DataInputStream getProxyInputStream(URL sourceUrl, String host, String port,
		String fileName)
		{	return Decompiler.getProxyInputStream(sourceUrl,host,port,
						fileName);
		}
}
