// Touches each binding; run with: mvn -q compile exec:java -Dexec.args=example/app.js
function buffer(size) { return java.lang.reflect.Array.newInstance(java.lang.Byte.TYPE, size); }

var indicator = new ActivityIndicatorProxy({message: 'Loading', min: 0});
indicator.setMax(10);
indicator.value = 5;
print('indicator:', indicator.getMessage(), indicator.min, indicator.getMax(), indicator.value);

var bar = new ButtonBarProxy({labels: ['a', 'b']});
var picker = new DatePickerProxy({});
var win = new TiActivityWindowProxy({title: 'w'});
print('views:', String(bar), String(picker), String(win), win instanceof TiWindowProxy);

var blob = new BlobStreamProxy('abcdef');
print('blob reads:', blob.read(buffer(4)), blob.read(buffer(4)), blob.read(buffer(4)));

var file = java.io.File.createTempFile('app', '.txt');
file.deleteOnExit();
var path = file.getPath();
var out = new FileStreamProxy(path, 'write');
print('file wrote:', out.write(new java.lang.String('hello').getBytes('UTF-8')));
out.close();
var input = new FileStreamProxy(path, 'read');
print('file read:', input.read(buffer(8)), input.read(buffer(8)));
input.close();

var doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
	.parse(new org.xml.sax.InputSource(new java.io.StringReader('<a><b>1</b><b>2</b></a>')));
var nodes = javax.xml.xpath.XPathFactory.newInstance().newXPath()
	.evaluate('//b', doc, javax.xml.xpath.XPathConstants.NODESET);
var list = new XPathNodeListProxy(nodes);
print('nodes:', list.length, String(list.item(0)));

var R = new RProxy(java.lang.invoke.MethodHandles);
print('R.Lookup.PUBLIC:', R.Lookup.PUBLIC);

new InstrumentationProxy().finish(0);
