package raldevel.javadis;

// used to pass around parsed method signature info
class MethodSignature
{
    /**
     * Stays null when there are no parameters, and callers test for null, not for an empty list.
     */
    public StringList params = null;
    public String returnType = null;
    
    public MethodSignature()
    {
    }

    public void addParam(String param)
    {
        if (params == null)
            params = new StringList(param);
        else
            params.add(param);
    }

}
