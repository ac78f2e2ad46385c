// Stand-in for the analytics SDK's user attribute (not served); AttributeEventSender only names the type.
package model

class Attribute
